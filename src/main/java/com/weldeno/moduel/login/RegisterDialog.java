/*
 * Collects an email account and a password, checks them locally, and registers through LoginApi.
 * The dialog is opened from a LoginDialogHost: it hides the host when shown and shows it again on
 * cancel or back. A successful registration dismisses both dialogs and passes the typed account,
 * with the id and token from sdkManager, to the base dialog's success handler. Typing in the
 * account field fills a suggestion list, and picking a suggestion writes it back into the field.
 */
package com.weldeno.moduel.login;

import android.graphics.Paint;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weldeno.api.LoginCallBack;
import com.weldeno.moduel.analytics.AppsFlyerTracker;
import com.weldeno.moduel.web.WebActivity;
import com.weldeno.request.ResultCallback;
import com.weldeno.ui.widget.AutoFitScrollView;
import com.weldeno.ui.widget.CHAutoCompleteListView;
import com.weldeno.ui.widget.CHEditText;
import com.weldeno.ui.widget.ItemClickCallback;
import com.weldeno.ui.widget.ItemSelectCallback;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.ui.widget.ToastHelper;
import com.weldeno.util.CryptoUtils;
import com.weldeno.util.DeviceUtil;
import com.weldeno.util.StringUtil;

import java.util.regex.Pattern;

public class RegisterDialog extends BaseLoginDialog implements View.OnClickListener {
    AutoFitScrollView suggestionScroll;
    CHAutoCompleteListView suggestionList;
    CHEditText accountInput;
    private CHEditText passwordInput;
    private Button submitButton;
    private CheckBox agreeCheckBox;
    private TextView serviceClauseLink;
    LoginDialogHost parentDialog;

    public RegisterDialog(LoginDialogHost parentDialog, LoginCallBack callback) {
        super(parentDialog.getActivity(), callback, "ch_dialog_new_register");
        this.parentDialog = parentDialog;
    }

    /**
     * The host is hidden after this dialog shows, so only this dialog is visible; onCancel
     * reverses this.
     */
    @Override
    public void show() {
        super.show();
        parentDialog.hide();
    }

    @Override
    public void onClick(View v) {
    	// Every click, including one on the root layout, ends with hideKeyboard and closes the
    	// suggestion list.
    	if(v==backButton){
    		onCancel();
    	}else if (v == submitButton) {
            submitRegister();
        } else if (v == serviceClauseLink) {
            WebActivity.start(getActivity(), "https://passport.acmeplay.example/account/serviceclause");
        }
        hideKeyboard();
        hideSuggestions();
    }

    @Override
    protected void initViews() {
        titleView.setText("SIGN UP");
        headerLayout.setVisibility(View.VISIBLE);
        accountInput = findViewByName("ch_dialog_login_edit_user");
        passwordInput = findViewByName("ch_dialog_login_edit_pwd");
        agreeCheckBox = findViewByName("ch_dialog_login_cbx");
        serviceClauseLink = findViewByName("ch_dialog_login_cbx_item");
        serviceClauseLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        submitButton = findViewByName("ch_dialog_login_phone");
        suggestionScroll = findViewByName("ch_dialog_pop_ll");
        suggestionList = findViewByName("ch_dialog_pop_list");
        // Clicks on the root layout go to onClick, so tapping empty space hides the keyboard and
        // the suggestion panel.
        findViewByName("ch_dialog_register_rooter").setOnClickListener(this);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        serviceClauseLink.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        accountInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Each text change either hides the suggestion panel for empty input or shows it and hands
        // the current text to the list.
        accountInput.setOnTextChangeListener(new ItemSelectCallback() {
            public void onItemSelect(String str) {
                if (TextUtils.isEmpty(str)) {
                    suggestionScroll.setVisibility(View.GONE);
                } else {
                    suggestionScroll.setVisibility(View.VISIBLE);
                    suggestionList.setData(str);
                }
            }
        });
        // A chosen suggestion replaces the account text with the cursor at its end; for example, a
        // 15-character pick puts the cursor at 15. The panel then closes.
        suggestionList.setOnItemClickListener(new ItemClickCallback() {
            public void onItemClick(String text) {
                if (TextUtils.isEmpty(text)) {
                    accountInput.setContentText("");
                } else {
                    accountInput.setContentTextAndSelection(text, text.length());
                }
                suggestionScroll.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Guarded so that a panel which is already gone is not set again.
     */
    private void hideSuggestions() {
        if (suggestionScroll.getVisibility() != View.GONE) {
            suggestionScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in order: agreement, email format, password length, then password characters.
     * Only the first failing check is toasted, and no request is sent.
     */
    private void submitRegister() {
        final String account = accountInput.getContentText();
        String pwd = passwordInput.getContentText();
        boolean agree = agreeCheckBox.isChecked();

        if (!agree) {
            ToastHelper.show(activity, getStringByName("ch_register_verify_agree"));
        } else if (!StringUtil.isEmail(account)) {
            ToastHelper.show(activity, getStringByName("ch_register_verify_email_format"));
        }else if (!StringUtil.isPasswordLengthValid(pwd)) {
            ToastHelper.show(activity, getStringByName("ch_register_verify_pwd_length"));
        } else if (!Pattern.compile("[a-zA-Z0-9]{5,20}").matcher(pwd).matches()) {
            ToastHelper.show(activity, getStringByName("ch_register_verify_pwd_format"));
        } else {
            DeviceUtil.hideKeyboard(activity.getApplicationContext(), passwordInput);
            // Only the password is encrypted with CryptoUtils; the account is sent as typed.
            doRegister(account, CryptoUtils.encrypt(pwd));
        }
    }

    private void doRegister(final String account, String password) {
        LoadingDialog.showLoading(activity);
        LoginApi.registerAccount(account, password, new ResultCallback<String>() {
            // On failure this dialog stays open with the host still hidden, so the user can
            // correct the input and resubmit; the server message is toasted and reported as a
            // failed login.
            public void onFailure(int code, String resp) {
                LoadingDialog.hideLoading();
                ToastHelper.show(activity, resp);
                onLoginFailed(resp);
            }

            // Closes this dialog and the host, reports the typed account as the user name, then
            // records a registration event.
            public void onSuccess(String data) {
                LoadingDialog.hideLoading();
                dismiss();
                parentDialog.dismiss();
                onLoginSuccess(account, sdkManager.getUserId(), sdkManager.getToken());
                AppsFlyerTracker.trackRegistration(getContext(), 0);
            }
        });
    }

    /**
     * Back and cancel both end here: this dialog closes and the hidden host is shown again.
     */
    @Override
    protected void onCancel() {
        dismiss();
        parentDialog.show();
    }
}
