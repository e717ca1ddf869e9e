/*
 * Collects the SDK id, game package name and version, source ids and app id and key from the
 * session and the package manager into one newline-separated string and shows it as a toast;
 * LogoutDialog opens it through its five-tap title gesture.
 */
package com.weldeno.moduel.logout;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.weldeno.core.SessionManager;
import com.weldeno.moduel.account.SourceInfo;
import com.weldeno.ui.widget.ToastHelper;

/**
 * Shows SDK, game package, source and app identifiers in one multi-line toast.
 */
public class SdkInfo {

    public static void showSdkInfo(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        SessionManager sessionManager = SessionManager.getInstance();
        stringBuilder.append("sdk版本(Juhe):" + sessionManager.getSdkId());
        stringBuilder.append("\n游戏包名:" + context.getPackageName());
        // A failed lookup yields null, and then both version lines are left out instead of the
        // toast failing.
        PackageInfo packageInfo = getAppPackageInfo(context);
        if (packageInfo != null) {
            stringBuilder.append("\n游戏版本Name:" + packageInfo.versionName);
            stringBuilder.append("\n游戏版本Code:" + packageInfo.versionCode);
        }
        SourceInfo sourceInfo = sessionManager.getSourceInfo();
        // The source lines appear only once source info exists.
        if (sourceInfo != null) {
            stringBuilder.append("\nSourceId:" + sourceInfo.sourceId);
            stringBuilder.append("\nUserId:" + sourceInfo.userId);
            stringBuilder.append("\nSourceVersion:" + sourceInfo.version);
        }
        stringBuilder.append("\nAppId:" + sessionManager.getAppId()).
                append("\nAppKey:" + sessionManager.getAppKey());

        ToastHelper.show(context, stringBuilder.toString());
    }

    /**
     * Any exception from the package manager lookup is printed and turned into a null result; the
     * flag asks for configuration info, which the caller does not read.
     */
    private static PackageInfo getAppPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageInfo;
    }

}
