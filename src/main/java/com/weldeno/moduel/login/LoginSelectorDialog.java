/*
 * Offers three ways to sign in from one dialog: as a guest, through the account login dialog, or
 * through Facebook. The guest and Facebook paths first show the loading dialog and pass this
 * dialog as their ResultCallback. On success, onSuccess passes the user name, id and token from
 * sdkManager to the base dialog's success handler. On failure, onFailure toasts the message and
 * reports it as a failed login.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.view.View;

import com.weldeno.api.LoginCallBack;
import com.weldeno.request.ResultCallback;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.ui.widget.ToastHelper;

public class LoginSelectorDialog extends BaseLoginDialog implements ResultCallback<String> {

	public LoginSelectorDialog(Activity activity, LoginCallBack loginCallBack) {
		super(activity, loginCallBack, "ch_dialog_new_selector_login");
	}

	private View guestButton;
	private View loginButton;
	private View facebookButton;

	protected void initViews() {
		titleView.setText("LOGIN SELECTION");

		guestButton = findViewByName("ch_dialog_selector_login_guest");
		guestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginAsGuest();
			}
		});

		loginButton = findViewByName("ch_dialog_selector_login_login");
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLoginDialog();
			}
		});

		facebookButton = findViewByName("ch_dialog_selector_login_face_book");
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginWithFacebook();
			}
		});
	}

	/**
	 * Dismisses this selector before showing the account login dialog, which gets this dialog as
	 * its host and the same login callback.
	 */
	final void openLoginDialog() {
		dismiss();
		new LoginDialog(LoginSelectorDialog.this,loginCallBack).show();
	}

	/**
	 * The loading dialog shown here is hidden again by whichever of onSuccess or onFailure the
	 * request calls.
	 */
	final void loginAsGuest() {
		LoadingDialog.showLoading(activity);
		LoginApi.loginGuest(LoginSelectorDialog.this);
	}

	final void loginWithFacebook() {
		LoadingDialog.showLoading(activity);
		FacebookLogic.getInstance(false).login(activity, LoginSelectorDialog.this);
	}

	@Override
	public void onSuccess(String data) {
		onLoginSuccess(data);
	}

	/**
	 * Ignores data and reads name, id and token from sdkManager instead, so the result depends on
	 * sdkManager holding the new session's values when this runs.
	 */
	public void onLoginSuccess(String data) {
		LoadingDialog.hideLoading();
		dismiss();
		onLoginSuccess(sdkManager.getUserName(), sdkManager.getUserId(), sdkManager.getToken());
	}

	@Override
	public void onFailure(int code, String msg) {
		LoadingDialog.hideLoading();
		ToastHelper.show(activity, msg);
		onLoginFailed(msg);
	}
}
