/*
 * Receives the auto-login result. Both paths do nothing once the user has asked to change account.
 * On success, nothing happens if the activity is finishing; otherwise the caller is told at once
 * and the popup stays up until 5000 ms after loginStartTime. On failure, the popup closes, the
 * message is toasted, and a relogin dialog or the account selector follows.
 */
package com.weldeno.moduel.login;

import com.weldeno.request.ResultCallback;
import com.weldeno.ui.widget.ToastHelper;
import com.weldeno.util.Logger;

class LoginCallback implements ResultCallback<String> {

    final AutoLoginDialog autoLoginDialog;
    private final AccountInfo account;

    LoginCallback(AutoLoginDialog dialog, final AccountInfo account) {
        autoLoginDialog = dialog;
        this.account = account;
    }

    @Override
    public void onSuccess(String data) {
        if(autoLoginDialog.userChangeRequested) {
            Logger.debug("AutoLoginDialog cancelAutoLogin success11 = " + autoLoginDialog.userChangeRequested);
        } else {
            Logger.debug("AutoLoginDialog cancelAutoLogin success22 = " + autoLoginDialog.userChangeRequested);
            if(autoLoginDialog.activity.isFinishing())
                return;

            long currentTime = System.currentTimeMillis();
            long costTime = currentTime - autoLoginDialog.loginStartTime;
            Logger.debug("doAutoLogin time= " + costTime);
            // For example, a login that took 1200 ms schedules dismissal 3800 ms later, while one
            // that took 6000 ms gives -1000 and dismisses immediately.
            long delayTime = 5000L - costTime;
            if (delayTime <= 0L)
                autoLoginDialog.dismiss();
            else
                autoLoginDialog.usernameText.postDelayed(new DelayedDismissRunnable(this), delayTime);

            // Success is reported right away, not after the delayed dismiss; uid and token are
            // read from the session.
            autoLoginDialog.onLoginSuccess(account.account, autoLoginDialog.sdkManager.getUserId(), autoLoginDialog.sdkManager.getToken());
        }
    }

    @Override
    public void onFailure(int code, String message) {
        if(autoLoginDialog.userChangeRequested || autoLoginDialog.activity.isFinishing())
            return;

        autoLoginDialog.dismiss();
        ToastHelper.show(autoLoginDialog.activity, message);
        if(autoLoginDialog.reloginEnabled) {
            autoLoginDialog.showLoginError();
        } else {
            LoginSelectorDialog dialog = new LoginSelectorDialog(autoLoginDialog.activity, autoLoginDialog.loginCallBack);
            dialog.show();
        }
    }
}
