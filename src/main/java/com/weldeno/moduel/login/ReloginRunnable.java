package com.weldeno.moduel.login;

/**
 * Retries with a new popup for the same account, with the error dialog on failure.
 */
class ReloginRunnable implements Runnable {

    final AutoLoginDialog outer;

    ReloginRunnable(AutoLoginDialog dialog) {
        outer = dialog;
    }

    @Override
    public void run() {
        AutoLoginDialog dialog = new AutoLoginDialog(outer.activity, outer.account, outer.loginCallBack);
        dialog.show();
    }
}
