/*
 * Reads strings from the private shared-preferences file NAME, which DeviceNoCache also writes
 * under that same name.
 */
package com.weldeno.util;

import android.content.Context;

public class PreferenceUtils {
    static final String NAME = "ch_sdk_prefs";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
