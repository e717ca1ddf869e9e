/*
 * Reset action for the error dialog: it builds and shows a new auto-login popup for the same
 * account and callback, which starts another login attempt.
 */
package com.weldeno.moduel.login;

class ReloginRunnable implements Runnable {

    final AutoLoginDialog autoLoginDialog;

    ReloginRunnable(AutoLoginDialog dialog) {
        autoLoginDialog = dialog;
    }

    @Override
    public void run() {
        AutoLoginDialog dialog = new AutoLoginDialog(autoLoginDialog.activity, autoLoginDialog.account, autoLoginDialog.loginCallBack);
        dialog.show();
    }
}
