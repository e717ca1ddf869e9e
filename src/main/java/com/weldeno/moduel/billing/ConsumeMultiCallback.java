package com.weldeno.moduel.billing;

import java.util.List;

/**
 * Listener receiving the outcome of consuming several purchases; results.get(i) belongs to
 * purchases.get(i).
 */
public interface ConsumeMultiCallback {
    void onConsumeMultiFinished(List<PurchaseData> purchases, List<IabResult> results);
}
