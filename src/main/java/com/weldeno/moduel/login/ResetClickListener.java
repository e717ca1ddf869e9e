package com.weldeno.moduel.login;

import android.view.View;

class ResetClickListener implements View.OnClickListener {

    final LoginErrorDialog outer;

    ResetClickListener(LoginErrorDialog dialog) {
        outer = dialog;
    }

    @Override
    public void onClick(View v) {
        // Without a reset action the button does nothing and the dialog stays open.
        if(outer.resetAction != null) {
            outer.dismiss();
            outer.resetAction.run();
        }
    }
}
