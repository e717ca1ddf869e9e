/*
 * Handles the change-user link. It dismisses the auto-login popup, flags the change so a pending
 * login result is ignored, and opens an account selector; if a selector is already stored on the
 * popup, nothing new is shown.
 */
package com.weldeno.moduel.login;

import android.view.View;

import com.weldeno.util.Logger;

class ChangeUserClickListener implements View.OnClickListener {

    final AutoLoginDialog autoLoginDialog;

    ChangeUserClickListener(AutoLoginDialog dialog) {
        autoLoginDialog = dialog;
    }

    @Override
    public void onClick(View v) {
            autoLoginDialog.dismiss();
            Logger.debug("AutoLoginDialog canChangeUser 2222 = ");
            autoLoginDialog.userChangeRequested = true;
            if (autoLoginDialog.userSelectDialog == null) {
                autoLoginDialog.userSelectDialog = new LoginSelectorDialog(autoLoginDialog.activity, autoLoginDialog.loginCallBack);
                autoLoginDialog.userSelectDialog.show();
            }
    }
}
