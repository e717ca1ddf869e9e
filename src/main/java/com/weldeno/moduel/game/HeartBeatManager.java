/*
 * Runs the game heartbeat with a one-shot AlarmManager alarm that broadcasts the
 * ch_seas_game_heart action to a dynamically registered HeartBeatReceiver. The receiver sends a
 * beat and schedules the next alarm. start calls stop first, so only one receiver instance is
 * registered at a time. stop unregisters that instance and drops the singleton.
 */
package com.weldeno.moduel.game;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.weldeno.util.Logger;

public class HeartBeatManager {
    static final String TAG = HeartBeatManager.class.getSimpleName();

    public static void start(Context context) {
        stop(context);
        if (context != null) {
            HeartBeatReceiver receiver = HeartBeatReceiver.getInstance(true);
            IntentFilter filter = new IntentFilter("ch_seas_game_heart");
            context.registerReceiver(receiver, filter);
            // A delay of 0 minutes makes the first heartbeat fire at once.
            scheduleAlarm(context, 0);
        }
    }

    public static void stop(Context context) {
        // getInstance(false) never creates a receiver, so stop does nothing when no heartbeat is
        // running. If unregistering throws IllegalArgumentException, the error is logged and the
        // instance is still released.
        HeartBeatReceiver receiver = HeartBeatReceiver.getInstance(false);
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Logger.info(TAG, "unregisterReceiver_err_"+e.getMessage());
            }
            HeartBeatReceiver.release();
        }
    }

    static void scheduleAlarm(Context context, int minute) {
        if (context != null) {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent("ch_seas_game_heart");
            // The fixed request code 22 with FLAG_CANCEL_CURRENT cancels the earlier PendingIntent
            // for this action, so a new call supersedes the pending alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 22, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // The delay is minute times 60000 ms; for example 5 gives 300000 ms. RTC_WAKEUP lets
            // the alarm wake the device.
            manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minute * 60 * 1000L, pendingIntent);
        }
    }
}
