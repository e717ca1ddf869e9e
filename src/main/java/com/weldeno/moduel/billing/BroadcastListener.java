package com.weldeno.moduel.billing;

/**
 * Listener told that the store's purchases were updated.
 */
public interface BroadcastListener {
    void onPurchasesUpdated();
}
