/*
 * Holds the Facebook display name until a logged-in account is known, then writes it as that
 * account's alias in UserStore. All state is static, so start() resets it, and whichever of
 * trackAccount or the profile callback runs second does the write.
 */
package com.weldeno.moduel.login;

import android.content.Context;
import android.text.TextUtils;

import com.weldeno.core.SessionManager;
import com.weldeno.core.UserStore;
import com.weldeno.util.Logger;
import com.facebook.Profile;
import com.facebook.ProfileTracker;

class FbNameTracker extends ProfileTracker {

    static FbNameTracker instance;
    static String currentName;
    static String pendingAccount;

    @Override
    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
        // Reads the SDK's current profile instead of the argument. The tracker stops only once a
        // profile is available, so a null profile keeps it listening.
        currentProfile = Profile.getCurrentProfile();
        if (currentProfile != null) {
            currentName = currentProfile.getName();
            if (!TextUtils.isEmpty(pendingAccount)) {
                trackAccount(pendingAccount);
            }
            stop();
        }
    }

    /**
     * Example: trackAccount("abc") before any name is known only parks "abc". When the profile
     * later reports "Ann", the callback calls back here, loads "abc" and saves alias "Ann". An
     * account missing from UserStore is skipped, and both values are cleared either way.
     */
    public static void trackAccount(String account) {
        if (TextUtils.isEmpty(currentName)) {
            pendingAccount = account;
        } else {
            final Context context = SessionManager.getInstance().getAppContext();
            AccountInfo info = UserStore.loadUser(context, account);
            if (info != null) {
                info.alias = currentName;
                UserStore.updateUser(context, info);
            }
            currentName = null;
            pendingAccount = null;
        }
    }

    public static void start() {
        // Stops a tracker left from an earlier login so only one is listening at a time.
        stop();
        currentName = null;
        pendingAccount = null;
        instance = new FbNameTracker();
    }

    public static void stop() {
        if (instance != null) {
            Logger.debug("--------FbNameTracker destroy");
            instance.stopTracking();
            instance = null;
        }
    }
}
