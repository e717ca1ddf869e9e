package com.weldeno.moduel.login;

import android.app.Activity;

import com.weldeno.api.LoginCallBack;
import com.weldeno.core.SessionManager;

public class LoginFlow {
    /**
     * With stored accounts, autoLogin goes straight to automatic login, and otherwise the
     * selector is shown. Without any stored account, a guest entry (loginType 2) is auto-logged
     * in.
     */
    public static void start(final Activity activity, final LoginCallBack listener, boolean autoLogin) {

        boolean hasAccounts = SessionManager.getInstance().hasAccounts();

        if (hasAccounts && autoLogin) {
            new AutoLoginDialog(activity, listener).show();
        } else if (hasAccounts) {
            new LoginSelectorDialog(activity, listener).show();
        } else {
            //guest
            AccountInfo info = new AccountInfo();
            info.loginType = 2;
            info.account = "Guest";
            new AutoLoginDialog(activity,info,listener).show();
        }
    }
}
