/*
 * Retry button handler that opens the same LogoutDialog the error dialog shows when cancelled.
 */
package com.weldeno.moduel.login;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final LoginErrorDialog errorDialog;

    RetryClickListener(LoginErrorDialog dialog) {
        errorDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        errorDialog.showRetryDialog();
    }
}
