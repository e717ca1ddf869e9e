/*
 * Dialog that shows the current user id and login type and offers two bindings, an email account
 * and Facebook. Options already bound are shown with their value on a gray button and get no click
 * listener. Unbound options start a Facebook login or open BindEmailDialog with this dialog as its
 * host. When opened from a host dialog it hides that host while showing and shows it again on
 * cancel, which also reports the bind state through the callback.
 */
package com.weldeno.moduel.bind;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldeno.api.BindCallBack;
import com.weldeno.base.BaseDialog;
import com.weldeno.core.SessionManager;
import com.weldeno.moduel.login.FacebookLogic;
import com.weldeno.moduel.login.LoginDialogHost;
import com.weldeno.request.ResultCallback;
import com.weldeno.ui.widget.ToastHelper;

public class BindAccountDialog extends BaseDialog
{

	BindCallBack callback;
	private TextView fbText;
	private TextView accountText;
	private View fbButton;
	private View accountButton;
	/**
	 * Set only by the host constructor; when null, show and cancel leave other dialogs alone.
	 */
	private LoginDialogHost dialogHost;
	public BindAccountDialog(Activity activity,BindCallBack callback)
	{
		super(activity, "ch_dialog_bind");
		this.callback = callback;
	}

	public BindAccountDialog(LoginDialogHost host,BindCallBack callback)
	{
		super(host.getActivity(), "ch_dialog_bind");
		this.dialogHost = host;
	}

	@Override
	public void show()
	{
		// The host is hidden only after this dialog is shown, so the two never appear at the same
		// time.
		super.show();
		if (dialogHost != null)
		{
			dialogHost.hide();
		}
	}

	/**
	 * Reports the bound state. The email binding takes priority over the Facebook binding, and the
	 * type argument is always 0 here.
	 */
	private void notifyResult()
	{
		if (callback != null)
		{
			if (SessionManager.getInstance().hasBindEmail())
			{
				callback.onFinish(SessionManager.getInstance().hasBindEmail(), 0);
			}
			else
			{
				callback.onFinish(SessionManager.getInstance().hasBindFacebook(), 0);
			}
		}
	}

	@Override
	protected void onCancel()
	{
		// Order on cancel: dismiss this dialog, restore the host, then report the current binding
		// state.
		dismiss();
		if (dialogHost != null)
		{
			dialogHost.show();
		}
		notifyResult();
	}

	@Override
	protected void initViews()
	{
		closeButton.setVisibility(View.VISIBLE);
		titleView.setText("GAME BINDING");
		headerLayout.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.VISIBLE);
		// Only login types 1, 3 and 4 get a label.
		int type = SessionManager.getInstance().getLoginType();
		String typeLabel = "";
		if (type == 1)
		{
			typeLabel = "iClubjoy";
		}
		else if (type == 4)
		{
			typeLabel = "Guest";
		}
		else if (type == 3)
		{
			typeLabel = "Facebook";
		}
		
		if(!TextUtils.isEmpty(typeLabel))
		{
			// For example, type 4 gives "(Guest) bound", and with user id 123 the message reads
			// "ID：123(Guest) bound".
			typeLabel = "("+typeLabel+") bound";
		}
		// An empty user id drops the ID prefix, leaving only the label, or an empty message when
		// the type has no label.
		messageView.setText((TextUtils.isEmpty(SessionManager.getInstance().getUserId()) ? ""
				: "ID：" + SessionManager.getInstance().getUserId())+typeLabel);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onCancel();
			}
		});

		accountButton = findViewByName("ch_dialog_bind_account_btn");
		fbButton = findViewByName("ch_dialog_bind_fb_btn");
		accountText = findViewByName("ch_dialog_bind_account_text");
		fbText = findViewByName("ch_dialog_bind_fb_text");
		// A bound Facebook account gets no click listener, so tapping the gray button does
		// nothing.
		if (SessionManager.getInstance().hasBindFacebook())
		{
			// A Facebook binding of "2" is displayed as "Bound" instead of the raw value.
			if("2".equals(SessionManager.getInstance().getBindFacebook())){
				fbText.setText("Bound");
			}else {
				fbText.setText(SessionManager.getInstance().getBindFacebook());
			}
			fbButton.setBackgroundResource(getResourceId("drawable",
					"ch_dialog_gray_btn"));
		}
		else
		{
			fbButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					loginWithFacebook();
				}
			});
		}

		// Same rule for email: once bound, the button shows the email and takes no clicks.
		if (SessionManager.getInstance().hasBindEmail())
		{
			accountText.setText(SessionManager.getInstance().getBindEmail());
			accountButton.setBackgroundResource(getResourceId("drawable",
					"ch_dialog_gray_btn"));
		}
		else
		{
			accountButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					openEmailBind();
				}
			});
		}

	}

	protected void loginWithFacebook()
	{
		// On success the result is stored as the Facebook binding and the callback gets type 2. An empty
		// error message falls back to a fixed text.
		FacebookLogic.getInstance(true).login(activity, new ResultCallback<String>()
		{

			@Override
			public void onSuccess(String result)
			{
				// Success dismisses this dialog without re-showing a host, unlike onCancel.
				dismiss();
				SessionManager.getInstance().setBindFacebook(result);
				if (callback != null)
				{
					callback.onFinish(true, 2);
				}
				ToastHelper.show(activity, "Facebook bound success", false);
			}

			@Override
			public void onError(int code, String message)
			{
				// On error the dialog stays open, so the user can retry.
				if (callback != null)
				{
					callback.onFinish(false, 2);
				}
				if (TextUtils.isEmpty(message))
				{
					ToastHelper.show(activity, "Facebook bound error(102)");
				}
				else
				{
					ToastHelper.show(activity, message);
				}
			}
		});
	}

	final void openEmailBind()
	{
		// Passing this dialog as host makes the email dialog hide it while open and show it again
		// on cancel.
		BindEmailDialog.open(this, activity,callback);
	}

	/**
	 * Uses the activity constructor, so the dialog has no host and its callback receives the
	 * results.
	 */
	public static void open(Activity activity,BindCallBack callback)
	{
		BindAccountDialog dialog = new BindAccountDialog(activity, callback);
		dialog.show();
	}

}
