/*
 * Callback that reports a purchase update with its result and purchase data.
 */
package com.weldeno.moduel.billing;

public interface PurchaseCallback {
     void onPurchaseUpdated(IabResult result, PurchaseData purchase);
}
