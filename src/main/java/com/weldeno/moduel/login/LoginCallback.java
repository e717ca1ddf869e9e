package com.weldeno.moduel.login;

import com.weldeno.request.ResultCallback;
import com.weldeno.ui.widget.ToastHelper;
import com.weldeno.util.Logger;

class LoginCallback implements ResultCallback<String> {

    final AutoLoginDialog outer;
    private final AccountInfo account;

    LoginCallback(AutoLoginDialog dialog, final AccountInfo account) {
        outer = dialog;
        this.account = account;
    }

    @Override
    public void onSuccess(String data) {
        // Once the user has asked to switch accounts, the auto-login result is only logged and
        // never reported.
        if(outer.userChangeRequested) {
            Logger.debug("AutoLoginDialog cancelAutoLogin success11 = " + outer.userChangeRequested);
        } else {
            Logger.debug("AutoLoginDialog cancelAutoLogin success22 = " + outer.userChangeRequested);
            if(outer.activity.isFinishing())
                return;

            long currentTime = System.currentTimeMillis();
            long costTime = currentTime - outer.loginStartTime;
            Logger.debug("doAutoLogin time= " + costTime);
            // Keeps the popup up at least 5 s from the login start: a 1200 ms login leaves it
            // another 3800 ms, a 6000 ms login dismisses it at once.
            long delayTime = 5000L - costTime;
            if (delayTime <= 0L)
                outer.dismiss();
            else
                outer.usernameText.postDelayed(new DelayedDismissRunnable(this), delayTime);

            outer.onLoginSuccess(account.account, outer.sdkManager.getUserId(), outer.sdkManager.getToken());
        }
    }

    @Override
    public void onFailure(int code, String message) {
        if(outer.userChangeRequested || outer.activity.isFinishing())
            return;

        outer.dismiss();
        ToastHelper.show(outer.activity, message);
        // A retry for a given account shows the error dialog; the first attempt falls back to the
        // account selector.
        if(outer.reloginEnabled) {
            outer.showLoginError();
        } else {
            LoginSelectorDialog dialog = new LoginSelectorDialog(outer.activity, outer.loginCallBack);
            dialog.show();
        }
    }
}
