/*
 * Turns any broadcast it receives into a purchases-updated call on its single listener and ignores
 * the intent's contents. Registering the receiver is left to whoever creates it.
 */
package com.weldeno.moduel.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that forwards every received broadcast to its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    private final BroadcastListener listener;

    public IabBroadcastReceiver(BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener makes each broadcast a no-op instead of throwing.
        if (listener != null) {
            listener.onPurchasesUpdated();
        }
    }
}
