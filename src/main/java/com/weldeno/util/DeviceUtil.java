/*
 * Static helpers for the device and its environment. They provide a seconds timestamp, the carrier
 * name, a random device number, keyboard hiding, and four channel lookups. The channel lookups
 * read manifest meta-data, a classpath resource, a JVM property and an Android system property.
 * Each lookup catches its exceptions and passes results through emptyToNull, so callers only have
 * to test for null before trying the next source.
 */
package com.weldeno.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

public class DeviceUtil {

    // Seconds since the epoch
    public static long getTimestamp() {
        // Integer division drops the milliseconds, so 12999 ms gives 12.
        return System.currentTimeMillis() / 1000L;
    }

    public static String getOperator(Context context) {
        try {
            // Any failure, such as a missing service or a denied permission, is caught and gives
            // "" rather than null.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String generateDeviceNo(Context context) {
        // A random UUID with its four hyphens removed, turning 36 characters into 32 hex digits.
        // Each call returns a different value.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when either the service or the view is null.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Channel lookups: each answers null when it finds none

    public static String readManifestChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Missing meta-data gives null. A CH_Channel entry that is not a string also reads as
            // null through Bundle.getString.
            return info.metaData == null ? null : emptyToNull(info.metaData.getString("CH_Channel"));
        } catch (Exception e) {
            return null;
        }
    }

    public static String readChannelFile() {
        // Loaded through the class loader, so the file must sit at META-INF/ch_channel among the
        // packaged resources.
        InputStream in = DeviceUtil.class.getClassLoader().getResourceAsStream("META-INF/ch_channel");
        if (in == null) {
            return null;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line = reader.readLine();
            reader.close();
            // Only the first line counts, and it is trimmed. An empty or blank file gives null.
            return emptyToNull(line == null ? null : line.trim());
        } catch (Exception e) {
            return null;
        }
    }

    public static String readSystemChannel() {
        return emptyToNull(System.getProperty("ch.channel"));
    }

    public static String readBuildChannel() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            // Reached by reflection with a null receiver because get is a static method. Any
            // failure to find or call it gives null.
            return emptyToNull((String) c.getMethod("get", String.class).invoke(null, "ro.channel"));
        } catch (Exception e) {
            return null;
        }
    }

    private static String emptyToNull(String s) {
        return TextUtils.isEmpty(s) ? null : s;
    }
}
