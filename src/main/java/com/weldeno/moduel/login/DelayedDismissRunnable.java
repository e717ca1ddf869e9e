/*
 * Posted by LoginCallback to dismiss the auto-login popup once the rest of its 5000 ms display
 * time has passed.
 */
package com.weldeno.moduel.login;

class DelayedDismissRunnable implements Runnable {

    final LoginCallback callback;

    DelayedDismissRunnable(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.autoLoginDialog.dismiss();
    }
}
