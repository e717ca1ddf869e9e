/*
 * Reads the saved city and location strings from preferences, passing an empty string as the
 * default value.
 */
package com.weldeno.core;

import android.content.Context;

import com.weldeno.util.PreferenceUtils;

public class LocationPrefs {

    public static String getCity(Context c) {
        return PreferenceUtils.getString(c,"location_city_","");
    }

    public static String getLocation(Context c) {
        return PreferenceUtils.getString(c,"location_","");
    }
}
