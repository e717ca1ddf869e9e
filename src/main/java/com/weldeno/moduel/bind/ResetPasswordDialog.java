/*
 * Second step of the password reset. The user enters the emailed code and a new password, which
 * AccountApi.modifyPassword applies to the account; on success the dialog closes, the host returns
 * and a success toast shows. A 60-second countdown hides the resend button and fills a round
 * progress bar, and the button comes back when it ends. A successful resend restarts the
 * countdown. Ticks are Runnables posted on the progress bar a second apart, and the chain stops
 * once the dialog is no longer showing.
 */
package com.weldeno.moduel.bind;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;
import com.weldeno.moduel.login.LoginDialogHost;
import com.weldeno.request.ResultCallback;
import com.weldeno.ui.widget.CHEditText;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.ui.widget.RoundProgressBar;
import com.weldeno.ui.widget.ToastHelper;
import com.weldeno.util.StringUtil;

import org.json.JSONObject;

import java.util.Map;
import java.util.regex.Pattern;

public class ResetPasswordDialog extends BaseDialog implements View.OnClickListener {

	LoginDialogHost parentDialog;
	
	/**
	 * Address shown in the message text, while account is the identifier sent with both server
	 * calls.
	 */
	private String email;
	private String account;
	
	private View resendButton;
	private View confirmButton;
	private View progressLayout;
	private CHEditText passwordInput;
	private CHEditText codeInput;
	
	private TextView countdownText;
	private RoundProgressBar countdownProgress;
	
	/**
	 * Seconds left in the current countdown, reset to 60 on each start.
	 */
	private int countdownSeconds;
	
	public ResetPasswordDialog(LoginDialogHost loginDialog, String account, String email) {
		super(loginDialog.getActivity(), "ch_dialog_forget_pwd");
		this.parentDialog = loginDialog;
		this.account = account;
		this.email = email;
	}

	@Override
	protected void initViews() {
		titleView.setText("FORGOT PASSWORD");
		leftIcon.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.VISIBLE);
		
		resendButton = findViewByName("ch_dialog_forget_btn_send");
		confirmButton = findViewByName("ch_dialog_forget_btn");
		passwordInput = findViewByName("ch_dialog_forget_edit_pwd");
		codeInput = findViewByName("ch_dialog_forget_edit_code");
		
		progressLayout = findViewByName("ch_dialog_forget_pwd_progress_layout");
		countdownText = findViewByName("ch_dialog_forget_tv_progress");
		countdownProgress = findViewByName("ch_dialog_forget_pgb");
		
		// Clicks on the layout and on the message match no branch in onClick and only hide the
		// keyboard.
		findViewByName("ch_dialog_forget_layout").setOnClickListener(this);
		
		messageView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		
		resendButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		
		messageView.setText("The Verification Code has been sent to " + email);
		
		setCountdownActive(true);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onCancel();
		} else if (v == confirmButton) {
			submitNewPassword();
		} else if (v == resendButton) {
			resendCode();
		}
		
		hideKeyboard();
	}
	
	private void submitNewPassword() {
		String code = codeInput.getContentText();
		String newPassword = passwordInput.getContentText();
		
		// Checks run in order: a non-empty code, the length check, then 5 to 20 letters or digits
		// only; for example "abc12" passes but "abc_12" fails the format check.
		if (TextUtils.isEmpty(code)) {
			ToastHelper.show(activity, getStringByName("ch_forget_verify_auth_code_null"));
		} else if (!StringUtil.isPasswordLengthValid(newPassword)) {
			ToastHelper.show(activity, getStringByName("ch_register_verify_pwd_length"));
		} else if (!Pattern.compile("[a-zA-Z0-9]{5,20}").matcher(newPassword).matches()) {
			ToastHelper.show(activity, getStringByName("ch_register_verify_pwd_format"));
		} else {
			LoadingDialog.showLoading(activity);
			AccountApi.modifyPassword(account, code, newPassword, new ResultCallback<JSONObject>() {
				
				@Override
				public void onSuccess(JSONObject result) {
					LoadingDialog.hideLoading();
					dismiss();
					parentDialog.show();
					ToastHelper.show(activity, getStringByName("ch_forget_modify_pwd_success"), false);
				}
				
				@Override
				public void onError(int errorCode, String errorMsg) {
					LoadingDialog.hideLoading();
					ToastHelper.show(activity, errorMsg);
				}
			});
		}
	}
	
	private void resendCode() {
		LoadingDialog.showLoading(activity);
		// On success the countdown restarts; on error only the message is toasted and the resend
		// button stays visible.
		AccountApi.sendResetCodeMap(account, new ResultCallback<Map<String,String>>() {
			
			@Override
			public void onSuccess(Map<String, String> result) {
				LoadingDialog.hideLoading();
				setCountdownActive(true);
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {
				LoadingDialog.hideLoading();
				ToastHelper.show(activity, errorMsg);
			}
		});
	}

	@Override
	protected void onCancel() {
		dismiss();
		parentDialog.show();
	}
	
	/**
	 * Starting resets the count and progress and begins ticking; stopping clears the progress and
	 * brings the resend button back, so a resend is only possible after a countdown ends.
	 */
	private void setCountdownActive(boolean active) {
		if (active) {
			countdownSeconds = 60;
			countdownText.setText("" + countdownSeconds + "s");
			resendButton.setVisibility(View.INVISIBLE);
			progressLayout.setVisibility(View.VISIBLE);
			
			countdownProgress.setProgress(0);
			scheduleTick();
		} else {
			countdownProgress.setProgress(0);
			resendButton.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Progress is the elapsed share of 60 seconds: with 59 left, (60-59)/60*100 = 1.67, truncated
	 * to 1; with 30 left it is 50; with 0 left it is 100.
	 */
	void tickCountdown() {
		countdownSeconds--;
		float percent = (60 - countdownSeconds) / 60f * 100;
		countdownProgress.setProgress((int) percent);
		countdownText.setText("" + countdownSeconds + "s");
	}
	
	/**
	 * The count goes from 60 down to 0, and the call after the tick that reaches 0 stops the
	 * countdown. Each posted run ticks and reschedules only while the dialog is showing, so a
	 * dismissed dialog ends the chain.
	 */
	void scheduleTick() {
		if (countdownSeconds < 1) {
			setCountdownActive(false);
		} else 
		
			countdownProgress.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (isShowing()) {
						tickCountdown();
						scheduleTick();
					}
				}
			}, 1000);
	}
}
