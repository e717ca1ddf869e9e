package com.weldeno.moduel.billing;

/**
 * Listener receiving the outcome of consuming one purchase.
 */
public interface ConsumeCallback {
    void onConsumeFinished(PurchaseData purchase, IabResult result);
}
