/*
 * Shared base for login dialogs. It holds the caller's LoginCallBack and the session, and turns
 * login outcomes into callback calls, each skipped while the activity is finishing. Cancelling
 * opens a LogoutDialog; whether it succeeds or fails, this dialog is dismissed and the SDK exits
 * through exitSdk.
 */
package com.weldeno.moduel.login;

import android.app.Activity;

import com.weldeno.api.LoginCallBack;
import com.weldeno.base.BaseDialog;
import com.weldeno.core.SessionManager;
import com.weldeno.moduel.logout.LogoutDialog;
import com.weldeno.moduel.logout.LogoutRequest;
import com.weldeno.moduel.pay.PlayBilling;
import com.weldeno.moduel.pay.PriceManager;

public abstract class BaseLoginDialog extends BaseDialog {

    public BaseLoginDialog(Activity activity, LoginCallBack loginCallBack, String xmlName) {
        super(activity, xmlName);

        this.loginCallBack = loginCallBack;
        this.sdkManager = SessionManager.getInstance();
    }

    protected void onLoginSuccess(String username, String uid, String token) {
        if(activity.isFinishing())
            return;

        if(loginCallBack != null)
            loginCallBack.success(username, uid, token);
        // Billing is initialised even when no callback is set.
        PlayBilling.init(getActivity());
    }

    protected void onLoginFailed(String message) {
        if(activity.isFinishing())
            return;

        if(loginCallBack != null)
            loginCallBack.failed(message);
    }

    protected void exitSdk() {
        // Prices are reset and the session cleared before exit is reported, so the caller sees a
        // cleared state.
        PriceManager.reset();
        LogoutRequest.clearSession();
        if(loginCallBack != null)
            loginCallBack.exit();
    }

    protected int dialogType = 1;

    @Override
    protected void onCancel() {
        showRetryDialog();
    }

    protected void showRetryDialog() {
        // 显示retry对话框
        LogoutDialog dialog = new LogoutDialog(activity, new RetryCallback(this));
        dialog.show();
    }

    protected LoginCallBack loginCallBack;

    protected SessionManager sdkManager;
}
