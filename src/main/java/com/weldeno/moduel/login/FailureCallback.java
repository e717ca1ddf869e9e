/*
 * Result handler for the LogoutDialog opened by LoginErrorDialog. Success and failure are handled
 * the same way: the error dialog is dismissed and, if a login callback is set, it is told to exit.
 */
package com.weldeno.moduel.login;

import com.weldeno.request.ResultCallback;

class FailureCallback implements ResultCallback<String> {

    final LoginErrorDialog errorDialog;

    FailureCallback(LoginErrorDialog dialog) {
        errorDialog = dialog;
    }

    @Override
    public void onSuccess(String result) {
        finishAndExit();
    }

    @Override
    public void onFailure(int code, String message) {
        finishAndExit();
    }

    private void finishAndExit() {
        errorDialog.dismiss();
        errorDialog.dismiss();
        if(errorDialog.loginCallBack != null)
            errorDialog.loginCallBack.exit();
    }
}
