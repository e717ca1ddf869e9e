package com.weldeno.moduel.login;

/**
 * Dismisses the owning AutoLoginDialog; dismiss() removes it from the usernameText queue.
 */
class DismissRunnable implements Runnable {

    final AutoLoginDialog outer;

    DismissRunnable(AutoLoginDialog dialog) {
        outer = dialog;
    }

    @Override
    public void run() {
        outer.dismiss();
    }
}
