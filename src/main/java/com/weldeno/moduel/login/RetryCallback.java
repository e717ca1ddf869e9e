/*
 * LogoutDialog result for BaseLoginDialog's retry prompt: success and failure alike dismiss the
 * login dialog and then call exitSdk.
 */
package com.weldeno.moduel.login;

import com.weldeno.request.ResultCallback;

class RetryCallback implements ResultCallback<String> {

    final BaseLoginDialog loginDialog;

    RetryCallback(BaseLoginDialog dialog) {
        loginDialog = dialog;
    }

    @Override
    public void onSuccess(String data) {
        finishRetry();
    }

    @Override
    public void onFailure(int code, String message) {
        finishRetry();
    }

    private void finishRetry() {
        loginDialog.dismiss();
        loginDialog.exitSdk();
    }
}
