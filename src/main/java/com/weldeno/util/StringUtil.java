/*
 * Format checks for user input. Each check returns false for null or empty text.
 */
package com.weldeno.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Allows an optional leading + followed by 7 to 15 digits only, so "+1 555 0100" fails because
     * of its spaces.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?\\d{7,15}$");

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isEmail(String str) {
        return !TextUtils.isEmpty(str) && EMAIL.matcher(str).matches();
    }

    public static boolean isPhoneNumber(String str) {
        return !TextUtils.isEmpty(str) && PHONE.matcher(str).matches();
    }

    // A password is 5 to 20 characters long
    public static boolean isPasswordLengthValid(String pwd) {
        // Both bounds are inclusive: 5 and 20 characters pass, 4 and 21 fail.
        return pwd != null && pwd.length() >= 5 && pwd.length() <= 20;
    }
}
