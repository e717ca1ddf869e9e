/*
 * Dismisses the given auto-login popup when run; AutoLoginDialog removes it from the username
 * view's callbacks on dismiss.
 */
package com.weldeno.moduel.login;

class DismissRunnable implements Runnable {

    final AutoLoginDialog autoLoginDialog;

    DismissRunnable(AutoLoginDialog dialog) {
        autoLoginDialog = dialog;
    }

    @Override
    public void run() {
        autoLoginDialog.dismiss();
    }
}
