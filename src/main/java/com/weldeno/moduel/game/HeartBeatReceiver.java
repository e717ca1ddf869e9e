/*
 * Handles the heartbeat alarm broadcast by sending a beat through GameApi and scheduling the next
 * alarm. The heartbeat therefore keeps rescheduling itself for as long as this receiver stays
 * registered. A lazily created singleton lets HeartBeatManager unregister the same instance it
 * registered.
 */
package com.weldeno.moduel.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.weldeno.util.Logger;

class HeartBeatReceiver extends BroadcastReceiver {
    private static HeartBeatReceiver instance;
    /**
     * Counts one-minute beats and stops increasing at 4. It restarts at 0 whenever a new instance
     * is created.
     */
    private int heartCount = 0;

    /**
     * needCreate false only reads the current instance, which lets stop avoid creating one just to
     * unregister it.
     */
    public static synchronized HeartBeatReceiver getInstance(boolean needCreate) {
        if (instance == null && needCreate) {
            instance = new HeartBeatReceiver();
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            instance = null;
        }
    }

    private HeartBeatReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any non-empty action is accepted because registration already filters on the heartbeat
        // action.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            Logger.debug(HeartBeatManager.TAG, "onReceive_" + heartCount);
            // With counts 0 through 3, each beat is sent without a refresh and the next follows in
            // one minute. From count 4 on, every beat refreshes the token and the next follows in
            // five minutes.
            if (heartCount == 4) {
                sendHeart(true);
                HeartBeatManager.scheduleAlarm(context, 5);
            } else {
                sendHeart(false);
                HeartBeatManager.scheduleAlarm(context, 1);
                heartCount++;
            }
        }
    }

    private void sendHeart(boolean refreshToken) {
        GameApi.sendGameHeart(refreshToken);
    }
}
