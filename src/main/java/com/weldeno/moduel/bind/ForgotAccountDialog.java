/*
 * Shows the login history returned by an account lookup so the user can pick an email, which is
 * filled into the login dialog before it comes back. requestAccountLookup is the entry point. It
 * shows a loading indicator and calls AccountApi.findAccount. Only on success does it close the
 * calling dialog, hide the login host and open this dialog with the result. The back button and a
 * picked entry both end in onCancel, which dismisses this dialog and shows the host again.
 */
package com.weldeno.moduel.bind;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;
import com.weldeno.moduel.login.LoginDialog;
import com.weldeno.moduel.login.LoginDialogHost;
import com.weldeno.request.ResultCallback;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.ui.widget.ToastHelper;
import com.weldeno.util.ResourceUtils;

import java.util.List;

public class ForgotAccountDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * Host that stays hidden while this dialog is up and is shown again by onCancel; it also gets
	 * the picked email when it is a LoginDialog.
	 */
	private LoginDialogHost parentDialog;
	
	/**
	 * May be null when the lookup succeeded without a body; initViews then falls back to the empty
	 * state.
	 */
	AccountQueryResult lookupResult;
	
	private TextView customerServiceLink;
	private View noDataView;
	private ListView historyList;
	private LoginHistoryAdapter historyAdapter;
	
	public ForgotAccountDialog(LoginDialogHost parentDialog, AccountQueryResult result) {
		super(parentDialog.getActivity(), "ch_dialog_forget_id");
		this.parentDialog = parentDialog;
		this.lookupResult = result;
	}

	@Override
	protected void initViews() {
		titleView.setText("FORGOT ACCOUNT");
		leftIcon.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.VISIBLE);
		
		customerServiceLink = findViewByName("ch_dialog_forget_tv_custom");
		noDataView = findViewByName("ch_dialog_forget_img_no_data");
		historyList = findViewByName("ch_dialog_forget_lv");
		
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		
		// A null result and a null history list both lead to the "No account History" state; an
		// empty but non-null list still goes through showHistory.
		if (lookupResult != null && lookupResult.accountHistory != null) {
			showHistory(lookupResult.accountHistory);
		} else {
			messageView.setText("No account History");
			noDataView.setVisibility(View.VISIBLE);
		}
		
		// The link appears only for a non-empty address, and tapping it copies the address to the
		// clipboard rather than opening anything.
		if (lookupResult != null && !TextUtils.isEmpty(lookupResult.customerServiceEmail)) {
			customerServiceLink.setVisibility(View.VISIBLE);
			customerServiceLink.setText("Customer service: " + lookupResult.customerServiceEmail);
			customerServiceLink.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Email", lookupResult.customerServiceEmail);
					clipboard.setPrimaryClip(clip);
			    	ToastHelper.show(v.getContext(), "The email has been copied to the paste board", false);

				}
			});
		}
	}
	
	/**
	 * Binds the list to an adapter whose row buttons forward the picked email to onEmailSelected.
	 */
	private void showHistory(List<LoginHistoryItem> accountHistory) {
		messageView.setText("History of your account");
		historyAdapter = new LoginHistoryAdapter(activity, accountHistory, new OnEmailSelectedListener() {
			
			@Override
			public void onEmailSelected(String email) {
				ForgotAccountDialog.this.onEmailSelected(email);
			}
		});
		historyList.setVisibility(View.VISIBLE);
		historyList.setAdapter(historyAdapter);
		
		// With more than two entries the list height is fixed at 150dp so it scrolls; for example
		// 3 entries are capped, while 2 keep the layout's own height.
		int size = accountHistory.size();
        if(size > 2) {
            ViewGroup.LayoutParams params = historyList.getLayoutParams();
            params.height = ResourceUtils.dpToPx(activity, 150);
            historyList.setLayoutParams(params);
        }
	}

	@Override
	public void onClick(View v) {
		onCancel();
	}

	/**
	 * Both the back button and a picked entry end here, so the host is shown again on either path.
	 */
	@Override
	protected void onCancel() {
		dismiss();
		parentDialog.show();
	}
	
	/**
	 * Only a LoginDialog host gets the email filled in; any other host is just shown again.
	 */
	void onEmailSelected(String email) {
		if (parentDialog instanceof LoginDialog) {
			((LoginDialog)parentDialog).fillAccount(email);
		}
		onCancel();
	}

	
	/**
	 * On error both dialogs stay as they are and only the message is toasted; loginDialog also
	 * supplies the activity for the loading indicator and the toast.
	 */
	public static void requestAccountLookup(final LoginDialogHost sourceDialog, final LoginDialogHost loginDialog) {
		final Activity activity = loginDialog.getActivity();
		LoadingDialog.showLoading(activity);
		AccountApi.findAccount(new ResultCallback<AccountQueryResult>() {
			
			@Override
			public void onSuccess(AccountQueryResult result) {
				LoadingDialog.hideLoading();
				sourceDialog.dismiss();
				loginDialog.hide();
				new ForgotAccountDialog(loginDialog, result).show();
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {
				LoadingDialog.hideLoading();
				ToastHelper.show(activity, errorMsg);
			}
		});
	}
	
}
