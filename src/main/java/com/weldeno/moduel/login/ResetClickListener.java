/*
 * Reset button handler: when a reset action exists it dismisses the dialog first and then runs the
 * action; otherwise the click does nothing.
 */
package com.weldeno.moduel.login;

import android.view.View;

class ResetClickListener implements View.OnClickListener {

    final LoginErrorDialog errorDialog;

    ResetClickListener(LoginErrorDialog dialog) {
        errorDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if(errorDialog.resetAction != null) {
            errorDialog.dismiss();
            errorDialog.resetAction.run();
        }
    }
}
