package com.weldeno.util;

import android.content.Context;

/**
 * The device number reported for an app id, kept in preferences under that id.
 */
public class DeviceNoCache {

    public static String load(Context context, int appId) {
        return PreferenceUtils.getString(context, "device_no_" + appId, null);
    }

    public static void save(Context context, String deviceNo, int appId) {
        context.getSharedPreferences(PreferenceUtils.NAME, Context.MODE_PRIVATE).edit()
                .putString("device_no_" + appId, deviceNo).apply();
    }
}
