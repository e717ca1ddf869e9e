/*
 * First step of a password reset. The user enters an email and a code matching the on-screen
 * auth-code view, the server is asked to send a reset code, and on success ResetPasswordDialog
 * takes over. As the user types, the email field rebuilds a suggestion list that can fill the
 * field. A link starts the forgot-account lookup with this dialog as its source. Every click in
 * the dialog hides the keyboard and the suggestions. A non-200 reply carrying a customer-service
 * address opens an alert that can copy it.
 */
package com.weldeno.moduel.bind;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;
import com.weldeno.moduel.login.LoginDialogHost;
import com.weldeno.request.ResultCallback;
import com.weldeno.ui.widget.AutoFitScrollView;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.CHAuthCodeView;
import com.weldeno.ui.widget.CHAutoCompleteListView;
import com.weldeno.ui.widget.CHEditText;
import com.weldeno.ui.widget.ItemClickCallback;
import com.weldeno.ui.widget.ItemSelectCallback;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.ui.widget.ToastHelper;
import com.weldeno.util.JsonUtils;
import com.weldeno.util.ResourceUtils;
import com.weldeno.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class ForgotPasswordDialog extends BaseDialog implements View.OnClickListener {
	
	/**
	 * Host shown again on cancel and handed on to the forgot-account and reset dialogs.
	 */
	LoginDialogHost parentDialog;
	
	private View submitButton;
	private TextView forgotAccountLink;
	CHEditText emailInput;
	private CHEditText codeInput;
	private CHAuthCodeView authCodeView;
	/**
	 * suggestionScroll wraps suggestionList and is visible only while the email field holds text.
	 */
	AutoFitScrollView suggestionScroll;
	CHAutoCompleteListView suggestionList;
	
	
	public ForgotPasswordDialog(LoginDialogHost loginDialog) {
		super(loginDialog.getActivity(), "ch_dialog_forget");
		this.parentDialog = loginDialog;
	}

	@Override
	protected void initViews() {
		titleView.setText("FORGOT PASSWORD");
		
		leftIcon.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.VISIBLE);
		messageView.setText("Please enter your email");
		
		forgotAccountLink = findViewByName("ch_dialog_forget_tv_forget_id");
		forgotAccountLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		submitButton = findViewByName("ch_dialog_forget_submit");
		
		emailInput = findViewByName("ch_dialog_forget_edit_email");
		codeInput = findViewByName("ch_dialog_forget_edit_code");
		authCodeView = findViewByName("ch_dialog_forget_auth_view");
		
		
		// A root click matches no branch in onClick but still reaches the keyboard and suggestion
		// hiding, so tapping outside the fields closes both.
		findViewByName("ch_dialog_forget_rooter").setOnClickListener(this);
		suggestionScroll = findViewByName("ch_dialog_pop_ll");
		suggestionList = findViewByName("ch_dialog_pop_list");
		
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		
		forgotAccountLink.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		// On each text change, empty text hides the suggestions; otherwise the list is rebuilt
		// from the typed text.
		emailInput.setOnTextChangeListener(new ItemSelectCallback() {
			
			@Override
			public void onItemSelect(String item) {
				if (TextUtils.isEmpty(item)) {
					suggestionScroll.setVisibility(View.GONE);
				} else {
					suggestionScroll.setVisibility(View.VISIBLE);
					suggestionList.setData(item);
				}
			}
		});
		
		// Picking a suggestion replaces the field text, puts the caret at its end and closes the
		// list.
		suggestionList.setOnItemClickListener(new ItemClickCallback() {
			
			@Override
			public void onItemClick(String item) {
				if (TextUtils.isEmpty(item)) {
					emailInput.setContentText("");
				} else {
					emailInput.setContentTextAndSelection(item, item.length());
				}
				
				suggestionScroll.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Skips the call when the list is already gone.
	 */
	private void hideSuggestions() {
		if (suggestionScroll.getVisibility() != View.GONE) {
			suggestionScroll.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Whatever branch runs, the keyboard and suggestions are hidden afterwards.
		if (v == backButton) {
			onCancel();
		} else if (v == submitButton) {
			submitEmail();
		} else if (v == forgotAccountLink) {
			// Passing this dialog as the source means it is dismissed only if the lookup succeeds;
			// parentDialog becomes the host of the history dialog.
			ForgotAccountDialog.requestAccountLookup(this, parentDialog);
		}
		
		hideKeyboard();
		hideSuggestions();
	}

	
	@Override
	protected void onCancel() {
		// Runs the base cancel handling first, then shows the host again.
		super.onCancel();
		parentDialog.show();
	}
	
	private void submitEmail() {
		final String email = emailInput.getContentText();
		String code = codeInput.getContentText();
		
		// Checks run in order: email format first, then the typed code against the auth-code view.
		// The view's click handling is triggered both on a mismatch and before the request is
		// sent.
		if (!StringUtil.isEmail(email)) {
			ToastHelper.show(activity, getStringByName("ch_register_verify_email_format"));
		} else if (!authCodeView.getAuthCode().equals(code)) {
			ToastHelper.show(activity, getStringByName("ch_forget_verify_auth_code_format"));
			authCodeView.performClick();
		} else {
			authCodeView.performClick();
			
			LoadingDialog.showLoading(activity);
			AccountApi.sendResetCodeText(email, new ResultCallback<String>() {

				@Override
				public void onSuccess(String result) {
					LoadingDialog.hideLoading();
					// The do-while(false) lets each failed parse step break to the shared fallback
					// below, while the handled cases return before reaching it.
					int resultCode = -1;
					String msg = "";
					do {
						if (TextUtils.isEmpty(result)) break;
						
						JSONObject json = null;
						try {
							json = new JSONObject(result);
						} catch (JSONException e) {}
						if (json == null) break;
						
						resultCode = JsonUtils.getCode(json);
						msg = JsonUtils.getMsg(json);
						// A non-200 reply toasts the server message and, if its data holds
						// "kf_email", opens the customer-service alert; it returns either way, so
						// the fallback error is not shown.
						if (resultCode != 200) {
							ToastHelper.show(activity, msg, false);
							json = JsonUtils.getData(json);
							Map<String, String> map = JsonUtils.toMap(json);
							if (map != null) {
								String serviceEmail = map.get("kf_email");
								if (!TextUtils.isEmpty(serviceEmail)) {
									showCustomerServiceEmail(serviceEmail);
								}
							}
							return;
						} else {
							// A 200 reply moves on only when its data holds a non-empty "email".
							// The typed address becomes the reset dialog's account and the
							// server's address is the one it displays. A 200 reply without it
							// falls through to the fallback.
							json = JsonUtils.getData(json);
							Map<String, String> map = JsonUtils.toMap(json);
							if (map != null) {
								String serverEmail = map.get("email");
								if (!TextUtils.isEmpty(serverEmail)) {
									dismiss();
									new ResetPasswordDialog(parentDialog, email, serverEmail).show();
									return;
								}
							}
						}
					} while (false);
					
					
					// Reuses this callback's own onError, so the loading indicator is hidden and
					// the message is toasted like any other failure.
					onError(0, "Unknown response error(1005)");
				}

				@Override
				public void onError(int code, String msg) {
					LoadingDialog.hideLoading();
					ToastHelper.show(activity, msg);
				}
				
			});
		}
	}
	
	/**
	 * Alert with a cancel button that only closes it and an OK button that copies the address to
	 * the clipboard, toasts, and then closes.
	 */
	void showCustomerServiceEmail(final String email) {
		final CHAlertDialog dialog = new CHAlertDialog(activity);
		dialog.show();
		dialog.setTitle(ResourceUtils.getString(activity, "ch_login_del_dialog_title"));
		dialog.setContent("Please contact customer service at " + email);
		dialog.setCancelButton(ResourceUtils.getString(activity, "ch_login_del_dialog_cancel"), null);
		dialog.setOkButton(ResourceUtils.getString(activity, "ch_login_del_dialog_ok"), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Email", email);
				clipboard.setPrimaryClip(clip);
		    	ToastHelper.show(v.getContext(), "The email has been copied to the paste board", false);
		    	
		    	dialog.dismiss();
			}
		});
		
	}

}
