/*
 * Thin wrappers over android.util.Log. debug and error take an optional tag, info requires one,
 * and log writes at info level under the default tag.
 */
package com.weldeno.util;

import android.util.Log;

/**
 * SDK logging; the tag is optional and defaults to "WeldeNo".
 */
public class Logger {
    private static final String TAG = "WeldeNo";

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so it is still logged.
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
