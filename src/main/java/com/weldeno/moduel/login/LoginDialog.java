/*
 * Lets a player log in with a stored or typed account and password, or branch to registration,
 * password recovery, Facebook or guest login. Stored accounts are filtered down to password
 * accounts and the first one is prefilled. A saved password is shown as the placeholder
 * "###pwd###" while its real value stays in savedPassword. Each request shows the loading dialog,
 * and onSuccess or onError here hide it and pass the result on through the base class.
 */
package com.weldeno.moduel.login;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.weldeno.api.LoginCallBack;
import com.weldeno.moduel.bind.ForgotPasswordDialog;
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

import java.util.Iterator;
import java.util.List;

/**
 * Account and password login, with shortcuts to registration, Facebook and guest login. The
 * dialog itself is the callback for every request it starts.
 */
public class LoginDialog extends BaseLoginDialog implements OnClickListener, ResultCallback {

    /**
     * Drop-down of completions for the typed account, shown while the account field is non-empty.
     */
    AutoFitScrollView suggestionScroll;
    CHAutoCompleteListView suggestionList;

    private LoginDialogHost host;

    public LoginDialog(LoginDialogHost host, LoginCallBack loginCallBack) {
        super(host.getActivity(), loginCallBack, "ch_dialog_new_login");
        this.host = host;
    }

    @Override
    public void show() {
        super.show();
        // The host stays hidden while this dialog is up and is shown again only by onCancel.
        if (host != null) host.hide();
    }

    @Override
    protected void onCancel() {
        dismiss();
        if (host != null) host.show();
    }

    private View anchorView;
    ImageView arrowIcon;
    private TextView forgotText;
    CHEditText userInput;
    CHEditText passwordInput;
    private Button registerButton;
    private Button enterGameButton;
    private ImageView facebookIcon;
    private TextView guestText;

    @Override
    protected void initViews() {
        titleView.setText("LOGIN");

        anchorView = findViewByName("ch_dialog_login_anchor");
        arrowIcon = findViewByName("ch_dialog_login_operate");
        forgotText = findViewByName("ch_dialog_login_forget");
        userInput = findViewByName("ch_dialog_login_edit_user");
        passwordInput = findViewByName("ch_dialog_login_edit_pwd");
        registerButton = findViewByName("ch_dialog_login_phone");
        enterGameButton= findViewByName("ch_dialog_login_entergame");
        facebookIcon = findViewByName("ch_dialog_login_qq");
        guestText = findViewByName("ch_dialog_login_back");
        // The root view is routed to onClick too. It matches none of the branches, so tapping it
        // only hides the keyboard and the suggestions.
        findViewByName("ch_dialog_login_rooter").setOnClickListener(this);

        suggestionScroll = findViewByName("ch_dialog_pop_ll");
        suggestionList = findViewByName("ch_dialog_pop_list");

        arrowIcon.setOnClickListener(this);
        forgotText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        enterGameButton.setOnClickListener(this);
        facebookIcon.setOnClickListener(this);
        guestText.setOnClickListener(this);
        userInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        userInput.setOnTextChangeListener(new ItemSelectCallback() {
            @Override
            public void onItemSelect(String key) {
                // Clearing the account also clears the password, so a placeholder for a saved
                // password never stays paired with a different account.
                if (TextUtils.isEmpty(key)){
                    passwordInput.setContentText("");
                    suggestionScroll.setVisibility(View.GONE);
                }else{
                    suggestionScroll.setVisibility(View.VISIBLE);
                    suggestionList.setData(key);
                }
            }
        });
        suggestionList.setOnItemClickListener(new ItemClickCallback() {
            @Override
            public void onItemClick(String contentText) {
                if (TextUtils.isEmpty(contentText)){
                    userInput.setContentText("");
                }else{
                    // Puts the cursor after the picked text.
                    userInput.setContentTextAndSelection(contentText,contentText.length());
                }
                suggestionScroll.setVisibility(View.GONE);
            }
        });

        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this);
        headerLayout.setVisibility(View.VISIBLE);

        forgotText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        // Runs last, after the inputs and the arrow icon are found, because it writes into them.
        loadAccounts();
    }

    private void hideSuggestions(){
        if(suggestionScroll.getVisibility() != View.GONE){
            suggestionScroll.setVisibility(View.GONE);
        }
    }


    PopupWindow accountPopup;
    private ListView accountList;
    private AccountListAdapter accountAdapter;
    /**
     * Stored accounts left after loadAccounts removes the loginType 1 and 2 entries; the popup
     * adapter and its item positions index into this same list.
     */
    List<AccountInfo> accounts;
    /**
     * Password of the selected stored account as it was saved after a successful login. That is
     * the value already sent to the server, so it is reused without encrypting again.
     */
    String savedPassword;

    private void loadAccounts() {
        accounts = sdkManager.getAccountList();
        if (accounts != null && accounts.size() != 0) {
            Iterator<AccountInfo> it = accounts.iterator();
            while (it.hasNext()) {
                AccountInfo info = it.next();
                // Entries with loginType 1 and 2 are the ones LoginResponseHandler saves for
                // third-party and guest logins, so dropping them leaves password accounts. The
                // iterator's remove lets the list shrink while it is walked.
                if (info.loginType == 2 || info.loginType == 1)
                    it.remove();
            }
        }

        if (accounts == null || accounts.size() == 0) {
            arrowIcon.setVisibility(View.GONE);
        } else {
            arrowIcon.setVisibility(View.VISIBLE);
            // The first remaining entry is prefilled; with no saved password the password field
            // stays as it was.
            String account = accounts.get(0).account;
            savedPassword = accounts.get(0).password;
            userInput.setContentText(account);
            if (!TextUtils.isEmpty(savedPassword)) {
                passwordInput.setContentText("###pwd###");
            }
        }
        // Keeps focus out of a prefilled account field; an empty one gets focus so the user can
        // type.
        if(!TextUtils.isEmpty(userInput.getContentText())){
            userInput.clearFocus();
        }else{
            userInput.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == arrowIcon) {
            showAccountPopup();
        } else if (v == forgotText) {
            openForgotPassword();
        } else if (v == registerButton) {
            new RegisterDialog(this, loginCallBack).show();
        } else if (v == enterGameButton) {//登录
            attemptLogin();
        } else if (v == facebookIcon) {
            openFacebookLogin();
        } else if (v == guestText) {
            guestLogin();
        } else if (v == closeButton) {
            onCancel();
        }
        // The arrow opens the account popup, so the keyboard is left alone for it and hidden for
        // every other tap. Suggestions are hidden for all taps.
        if (v != arrowIcon){
            hideKeyboard();
        }
        hideSuggestions();
    }

    private void attemptLogin(){
        String account = userInput.getContentText();
        String password = passwordInput.getContentText();
        if (TextUtils.isEmpty(account)) {
            ToastHelper.show(activity, getStringByName("ch_login_verify_user_null"));
        } else if (TextUtils.isEmpty(password)) {
            ToastHelper.show(activity, getStringByName("ch_login_verify_psw_null"));
        } else {
            // 隐藏虚拟键盘
            DeviceUtil.hideKeyboard(activity.getApplicationContext(),passwordInput);
            // Example: after prefill the field reads "###pwd###" and savedPassword is sent
            // unchanged; a typed "abc" is sent as CryptoUtils.encrypt("abc").
            if ("###pwd###".equals(password)){
                password = savedPassword;
            }else{
                password = CryptoUtils.encrypt(password);
            }
            doLogin(account, password);
        }
    }

    private void openForgotPassword() {
        hide();
        new ForgotPasswordDialog(this).show();
    }


    /**
     * Fills the account field from outside this dialog and clears the password. The placeholder
     * comes back only when the account is among the filtered stored accounts with a saved
     * password; an empty account leaves the fields untouched.
     */
    public void fillAccount(String account){
        if (TextUtils.isEmpty(account)) return;
        passwordInput.setContentText("");
        userInput.setContentText(account);
        if (accounts!=null && accounts.size()>0){
            for (AccountInfo accountInfo:accounts){
                if (account.equals(accountInfo.account)){
                    savedPassword = accountInfo.password;
                    if (!TextUtils.isEmpty(savedPassword)) {
                        passwordInput.setContentText("###pwd###");
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onSuccess(Object account) {
        onLoginSuccess((String)account);
    }

    /**
     * Builds a new popup and adapter on each open, sized to the anchor's width and dropped below
     * it, and tells the adapter which account is in the field.
     */
    private void showAccountPopup() {
        arrowIcon.setImageResource(getResourceId("drawable", "ch_dialog_show_pop"));
        View view = LayoutInflater.from(activity).inflate(getResourceId("layout", "ch_view_pop_login_user"), null);
        accountList = view.findViewById(getResourceId("id","ch_pop_list"));
        accountAdapter = new AccountListAdapter(activity,accounts,new AccountSelectListener() {
            @Override
            public void onAccountDeleted(String account,boolean listEmpty) {
                String currentAccount = userInput.getContentText();
                if (!TextUtils.isEmpty(currentAccount) && currentAccount.equals(account)){
                    userInput.setContentText("");
                    passwordInput.setContentText("");
                }
                if (accountPopup != null && accountPopup.isShowing()) {
                    accountPopup.dismiss();
                }

                // listEmpty hides the arrow. Otherwise the first list entry is filled in, replacing
                // the input.
                if(listEmpty){
                    arrowIcon.setVisibility(View.GONE);
                }else{
                    // 选中的账号被删除了, 取列表中的第一个账号
                    if (accounts != null && accounts.size()>0){
                        String acc = accounts.get(0).account;
                        savedPassword = accounts.get(0).password;
                        userInput.setContentText(acc);
                        if (!TextUtils.isEmpty(savedPassword)) {
                            passwordInput.setContentText("###pwd###");
                        }
                    }
                }
            }
        });
        String account = userInput.getContentText();
        accountAdapter.setCurrentAccount(account);
        accountList.setAdapter(accountAdapter);
        accountPopup = new PopupWindow(view, anchorView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the list takes taps while shown.
        accountPopup.setFocusable(true);
        accountPopup.setOutsideTouchable(false);
        accountPopup.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        arrowIcon.setImageResource(getResourceId("drawable", "ch_dialog_show_pop"));
        accountPopup.showAsDropDown(anchorView);
        accountPopup.update();
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowIcon.setImageResource(getResourceId("drawable", "ch_dialog_show_pop"));
            }
        });
        accountList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight into accounts, which the adapter was built from. The
                // password is cleared first, so an account without a saved password leaves the
                // field empty.
                String account = accounts.get(position).account;
                userInput.setContentText(account);
                passwordInput.setContentText("");
                savedPassword = accounts.get(position).password;
                if (!TextUtils.isEmpty(savedPassword)) {
                    passwordInput.setContentText("###pwd###");
                }
                if (accountPopup != null) {
                    accountPopup.dismiss();
                }
            }
        });
    }

    /**
     * 普通账户登录
     */
    private void doLogin(String account, String password) {
        LoadingDialog.showLoading(activity);
        // The account is lowercased before sending, and the response handler lowercases it again
        // for storage, so stored entries match this form.
        LoginApi.loginAccount(account.toLowerCase(), password, this);
    }

    /**
     * 游客登录
     */
    private void guestLogin() {
        LoadingDialog.showLoading(activity);
        LoginApi.loginGuest(this);
    }

    /**
     * facebook登录
     */
    private void openFacebookLogin() {
        LoadingDialog.showLoading(activity);
        // Asks for a non-email instance, so the listener gets the stored username and
        // FbNameTracker writes the Facebook name onto that account. An instance that is already
        // alive keeps its own mode.
        FacebookLogic.getInstance(false).login(activity, this);
    }

    /**
     * Hides loading and closes the dialog before reporting, taking name, id and token from the
     * session manager rather than from the account string.
     */
    public void onLoginSuccess(String account) {
        LoadingDialog.hideLoading();
        dismiss();
        onLoginSuccess(sdkManager.getUserName(),sdkManager.getUserId(), sdkManager.getToken());
    }

    @Override
    public void onError(int code,String msg){
        LoadingDialog.hideLoading();
        ToastHelper.show(activity, msg);
        onLoginFailed(msg);
    }

}
