/*
 * Callback interface that receives the IabResult once billing setup finishes.
 */
package com.weldeno.moduel.billing;

public interface BillingSetupCallback {
     void onSetupFinished(IabResult billingResult);
}
