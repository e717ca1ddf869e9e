package com.weldeno.moduel.login;

/**
 * Posted on usernameText to dismiss the popup after the minimum display time.
 */
class DelayedDismissRunnable implements Runnable {

    final LoginCallback outer;

    DelayedDismissRunnable(LoginCallback callback) {
        outer = callback;
    }

    @Override
    public void run() {
        outer.outer.dismiss();
    }
}
