package com.weldeno.moduel.login;

import android.view.View;

import com.weldeno.util.Logger;

class ChangeUserClickListener implements View.OnClickListener {

    final AutoLoginDialog outer;

    ChangeUserClickListener(AutoLoginDialog dialog) {
        outer = dialog;
    }

    @Override
    public void onClick(View v) {
            outer.dismiss();
            Logger.debug("AutoLoginDialog canChangeUser 2222 = ");
            // This flag makes LoginCallback ignore the result of the auto-login still in flight.
            // Only one selector is created per popup.
            outer.userChangeRequested = true;
            if (outer.userSelectDialog == null) {
                outer.userSelectDialog = new LoginSelectorDialog(outer.activity, outer.loginCallBack);
                outer.userSelectDialog.show();
            }
    }
}
