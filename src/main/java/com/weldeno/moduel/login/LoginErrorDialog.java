/*
 * Login-failure dialog with two actions. Reset dismisses it and runs the stored reset action.
 * Retry, also reached by cancelling, opens a LogoutDialog whose outcome closes this dialog and
 * exits through the login callback.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.weldeno.api.LoginCallBack;
import com.weldeno.base.BaseDialog;
import com.weldeno.moduel.logout.LogoutDialog;

public class LoginErrorDialog extends BaseDialog {

    LoginCallBack loginCallBack;

    public LoginErrorDialog(Activity activity, LoginCallBack loginCallBack) {
        super(activity, "ch_dialog_new_error");
        this.loginCallBack = loginCallBack;
    }

    private Button resetButton;

    @Override
    protected void initViews() {
        titleView.setText("LOGIN FAILURE");
        // titleView and retryButton are inherited from BaseDialog; only the reset button is looked
        // up here by name.
        resetButton = findViewByName("ch_dialog_error_reset_btn");

        retryButton.setVisibility(View.VISIBLE);

        resetButton.setOnClickListener(new ResetClickListener(this));
        retryButton.setOnClickListener(new RetryClickListener(this));
    }

    @Override
    protected void onCancel() {
        showRetryDialog();
    }

    /**
     * Stays null unless set, in which case ResetClickListener ignores clicks.
     */
    Runnable resetAction;

    public void setResetAction(Runnable resetAction) {
        this.resetAction = resetAction;
    }

    protected void showRetryDialog() {
        LogoutDialog dialog = new LogoutDialog(activity, new FailureCallback(this));
        dialog.show();
    }
}
