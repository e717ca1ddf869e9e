/*
 * Dialog that binds an email and password to the current account. The user types an email, with a
 * suggestion popup fed by the input's text-change callback, then requests a verification code. A
 * successful request starts a 60-second countdown that replaces the send button with a progress
 * ring. submitBind validates the email, code and password locally before calling
 * AccountApi.bindUserName. On success it records the email in SessionManager, writes it to the
 * first stored account on a background thread and reports type 1 to the callback. A host dialog,
 * when given, is hidden while this one shows and shown again on cancel.
 */
package com.weldeno.moduel.bind;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldeno.api.BindCallBack;
import com.weldeno.base.BaseDialog;
import com.weldeno.core.SessionManager;
import com.weldeno.core.UserStore;
import com.weldeno.moduel.login.AccountInfo;
import com.weldeno.moduel.login.LoginDialogHost;
import com.weldeno.request.ResultCallback;
import com.weldeno.ui.widget.AutoFitScrollView;
import com.weldeno.ui.widget.CHAutoCompleteListView;
import com.weldeno.ui.widget.CHEditText;
import com.weldeno.ui.widget.ItemClickCallback;
import com.weldeno.ui.widget.ItemSelectCallback;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.ui.widget.RoundProgressBar;
import com.weldeno.ui.widget.ToastHelper;
import com.weldeno.util.Logger;
import com.weldeno.util.StringUtil;

import org.json.JSONObject;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindEmailDialog extends BaseDialog implements View.OnClickListener
{

	CHEditText emailInput;
	AutoFitScrollView popupScroll;
	CHAutoCompleteListView popupList;
	private CHEditText codeInput;
	private CHEditText passwordInput;
	private View linkView;
	private View sendCodeButton;
	private View progressLayout;
	private TextView progressText;
	private RoundProgressBar progressBar;
	/**
	 * Seconds left in the countdown: set to 60 when a code is sent and lowered by one per tick
	 * until it reaches 0.
	 */
	private int countdownSeconds;
	private LoginDialogHost dialogHost;
	BindCallBack callback;

	public BindEmailDialog(LoginDialogHost host, Activity activity, BindCallBack callback)
	{
		super(activity, "ch_dialog_new_bind_email");
		this.dialogHost = host;
		this.callback = callback;
	}

	@Override
	protected void initViews()
	{
		titleView.setText("LINK");
		headerLayout.setVisibility(View.VISIBLE);

		emailInput = findViewByName("ch_dialog_bind_email_edit_email");
		codeInput = findViewByName("ch_dialog_bind_email_edit_code");
		passwordInput = findViewByName("ch_dialog_bind_email_edit_password");
		linkView = findViewByName("ch_dialog_bind_email_link");
		sendCodeButton = findViewByName("ch_dialog_bind_email_btn_send");
		progressLayout = findViewByName("ch_dialog_bind_email_progress_layout");
		progressText = findViewByName("ch_dialog_bind_email_tv_progress");
		progressBar = findViewByName("ch_dialog_bind_email_pgb");

		// root to hide popup
		View root = findViewByName("ch_dialog_bind_email_rooter");
		root.setOnClickListener(this);

		popupScroll = findViewByName("ch_dialog_pop_ll");
		popupList = findViewByName("ch_dialog_pop_list");

		linkView.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);

		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(this);

		// The callback's string is used as data for the suggestion list; an empty string hides the
		// popup.
		emailInput.setOnTextChangeListener(new ItemSelectCallback()
		{

			@Override
			public void onItemSelect(String select)
			{
				if (TextUtils.isEmpty(select))
				{
					popupScroll.setVisibility(View.GONE);
				}
				else
				{
					popupScroll.setVisibility(View.VISIBLE);
					popupList.setData(select);
				}
			}
		});

		popupList.setOnItemClickListener(new ItemClickCallback()
		{
			@Override
			public void onItemClick(String text)
			{
				if (TextUtils.isEmpty(text))
				{
					emailInput.setContentText("");
				}
				else
				{
					// The cursor is placed after the chosen text, ready for further typing.
					emailInput.setContentTextAndSelection(text, text.length());
				}
				popupScroll.setVisibility(View.GONE);
			}
		});
		// The email is prefilled only when the user name already passes the email check.
		if (StringUtil.isEmail(SessionManager.getInstance().getUserName()))
		{
			emailInput.setContentText(SessionManager.getInstance().getUserName());
		}
	}

	@Override
	public void onClick(View v)
	{
		// The root view matches none of the branches, so clicking it only runs the keyboard and
		// popup hiding below, which every click does.
		if (v == linkView)
		{
			submitBind();
		}
		else if (v == sendCodeButton)
		{
			sendVerifyCode();
		}
		else if (v == closeButton)
		{
			onCancel();
		}
		hideKeyboard();
		hidePopup();
	}

	private void hidePopup()
	{
		if (popupScroll.getVisibility() != View.GONE)
		{
			popupScroll.setVisibility(View.GONE);
		}
	}

	private void sendVerifyCode()
	{
		String email = emailInput.getContentText();
		// An invalid email stops here, before any loading dialog or network call.
		if (!StringUtil.isEmail(email))
		{
			ToastHelper.show(activity, getStringByName("ch_register_verify_email_format"));
			return;
		}

		LoadingDialog.showLoading(activity);
		AccountApi.sendBindCode(email, new ResultCallback<JSONObject>()
		{

			@Override
			public void onSuccess(JSONObject result)
			{
				LoadingDialog.hideLoading();
				ToastHelper.show(
						activity,
						getStringByName("ch_bind_email_send_code_success"),
						false);
				// The countdown starts only after the server accepts the request; on error the
				// send button stays available.
				setCountdownActive(true);
			}

			@Override
			public void onError(int code, String message)
			{
				LoadingDialog.hideLoading();
				ToastHelper.show(activity, message);
			}
		});
	}

	private void setCountdownActive(boolean active)
	{
		if (active)
		{
			this.countdownSeconds = 60;
			progressText.setText(countdownSeconds + "s");
			// INVISIBLE rather than GONE keeps the button's space in the layout while the progress
			// ring is shown.
			sendCodeButton.setVisibility(View.INVISIBLE);
			progressLayout.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			scheduleTick();
		}
		else
		{
			progressBar.setProgress(0);
			sendCodeButton.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.INVISIBLE);
		}
	}

	final void tickCountdown()
	{
		countdownSeconds--;
		// Percent of the 60 seconds elapsed: at 59 left it is (60-59)/60*100 ≈ 1.67, cast to 1; at
		// 30 left it is 50; at 0 it is 100.
		float percent = (60 - countdownSeconds) / 60f * 100;
		progressBar.setProgress((int) percent);
		progressText.setText(countdownSeconds + "s");
	}

	/**
	 * Ticks once a second through postDelayed on the progress bar. When fewer than 1 second
	 * remains, the send button is restored. If the dialog is no longer showing when the runnable
	 * runs, the chain ends without another tick.
	 */
	final void scheduleTick()
	{
		if (countdownSeconds < 1)
		{
			setCountdownActive(false);
		}
		else
		{
			progressBar.postDelayed(new Runnable()
			{
				public void run()
				{
					if (BindEmailDialog.this.isShowing())
					{
						tickCountdown();
						scheduleTick();
					}
				}
			}, 1000);
		}
	}

	private void submitBind()
	{
		// The checks run in order (email format, non-empty code, non-empty password, length, then
		// character pattern), and only the first failing one shows a toast.
		final String email = emailInput.getContentText();
		final String code = codeInput.getContentText();
		String password = passwordInput.getContentText();
		if (!StringUtil.isEmail(email))
		{
			ToastHelper.show(activity, getStringByName("ch_register_verify_email_format"));
		}
		else if (TextUtils.isEmpty(code))
		{
			ToastHelper.show(activity, getStringByName("ch_forget_verify_auth_code_null"));
		}
		else if (TextUtils.isEmpty(password))
		{
			ToastHelper.show(activity, getStringByName("ch_login_verify_psw_null"));
		}
		else if (!StringUtil.isPasswordLengthValid(password))
		{
			ToastHelper.show(activity, getStringByName("ch_register_verify_pwd_length"));
		}
		else
		{
			// The whole password must be 5 to 20 ASCII letters or digits, so "abc12" passes and
			// "abc_12" fails.
			Pattern pattern = Pattern.compile("[a-zA-Z0-9]{5,20}");
			Matcher matcher = pattern.matcher(password);
			if (!matcher.matches())
			{
				ToastHelper.show(activity, getStringByName("ch_register_verify_pwd_format"));
			}
			else
			{
				LoadingDialog.showLoading(activity);
				AccountApi.bindUserName(email, password, code,
						new ResultCallback<JSONObject>()
						{
							@Override
							public void onSuccess(JSONObject result)
							{
								LoadingDialog.hideLoading();
								// Storing the email as the bound email is what makes
								// BindAccountDialog show the account as bound.
								SessionManager.getInstance().setBindEmail(email);
								// The local account store is updated off the UI thread, after the
								// session is already updated.
								saveBindEmail(email);
								if (callback != null)
								{
									callback.onFinish(true, 1);
								}
								// The callback runs before dismiss, and the host is not shown
								// again on success.
								dismiss();
								ToastHelper.show(
										activity,
										getStringByName("ch_bind_email_bind_success"),
										false);
							}

							@Override
							public void onError(int code, String message)
							{
								LoadingDialog.hideLoading();
								if (callback != null)
								{
									// On failure the dialog stays open with its inputs, so the
									// user can correct them and submit again.
									callback.onFinish(false, 1);
								}
								ToastHelper.show(activity, message);
							}
						});
			}
		}
	}

	/**
	 * On a background thread, writes the email into bindEmail of the first stored account and
	 * updates it. Nothing happens when no account is stored.
	 */
	final void saveBindEmail(final String email)
	{
		if (!TextUtils.isEmpty(email))
		{
			new Thread()
			{
				@Override
				public void run()
				{
					Logger.log("BindEmailDialog updateUserDp");
					List<AccountInfo> accountInfos = UserStore
							.loadAllUsers(getContext());
					if (accountInfos != null && accountInfos.size() > 0)
					{
						AccountInfo accountInfo = accountInfos.get(0);
						accountInfo.bindEmail = email;
						UserStore.updateUser(SessionManager.getInstance()
								.getAppContext(), accountInfo);
					}
				}
			}.start();
		}
	}

	@Override
	public void show()
	{
		super.show();
		if (dialogHost != null)
		{
			dialogHost.hide();
		}
	}

	@Override
	protected void onCancel()
	{
		dismiss();
		// Cancel does not notify the callback; only bind attempts report results.
		if (dialogHost != null)
		{
			dialogHost.show();
		}
	}

	public static void open(LoginDialogHost host, Activity activity, BindCallBack callback)
	{
		BindEmailDialog dialog = new BindEmailDialog(host, activity, callback);
		dialog.show();
	}

}
