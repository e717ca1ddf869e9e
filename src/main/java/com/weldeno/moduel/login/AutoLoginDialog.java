/*
 * Top-of-screen popup that logs in an account automatically, shows the account's name, and offers
 * a change-user link. Either constructor inflates the layout and sizes the popup to the screen
 * width; initViews then starts the login straight away. LoginCallback handles the result: on
 * success it dismisses the popup and reports the login. On failure it shows a relogin error dialog
 * if the popup was built with an explicit account, or the account selector if not. The
 * package-visible fields are read and written by the helper listeners and runnables.
 */
package com.weldeno.moduel.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldeno.api.LoginCallBack;
import com.weldeno.core.SessionManager;
import com.weldeno.moduel.pay.PlayBilling;
import com.weldeno.request.ResultCallback;
import com.weldeno.util.ResourceUtils;

@SuppressLint("DefaultLocale")
public class AutoLoginDialog extends PopupWindow {

    /**
     * Each constructor sets this, so a newer popup replaces an older one; any dismiss sets it to
     * null.
     */
    private static AutoLoginDialog instance;

    /**
     * Start of the current attempt. LoginCallback measures against it to keep the popup visible
     * for 5000 ms in total.
     */
    long loginStartTime;

    Activity activity;
    protected LoginCallBack loginCallBack;
    protected SessionManager sdkManager;
    LoginSelectorDialog userSelectDialog;
    /**
     * True only for the constructor that takes an explicit account. On failure it picks the
     * relogin error dialog over the account selector.
     */
    boolean reloginEnabled;
    /**
     * Set when the user taps change user; from then on LoginCallback ignores the login result.
     */
    boolean userChangeRequested;

    TextView usernameText;
    private TextView changeUserText;

    private Runnable dismissRunnable;

    public static AutoLoginDialog getInstance() {
        return instance;
    }

    public AutoLoginDialog(Activity activity, LoginCallBack callBack) {
        instance = this;
        this.activity = activity;
        this.loginCallBack = callBack;

        View contentView = View.inflate(activity, getResId("layout", "ch_dialog_new_auto_login"), null);

        setContentView(contentView);
        setWidth(activity.getResources().getDisplayMetrics().widthPixels);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable and not outside-touchable, so input outside the popup still goes to the
        // activity.
        setFocusable(false);
        setOutsideTouchable(false);

        sdkManager = SessionManager.getInstance();
        userChangeRequested = false;
        reloginEnabled = false;

        initViews();
    }

    /**
     * Used by ReloginRunnable to retry the same account. reloginEnabled is true here, so another
     * failure offers relogin again.
     */
    public AutoLoginDialog(Activity activity, AccountInfo account, LoginCallBack callBack) {
        instance = this;
        this.activity = activity;
        this.loginCallBack = callBack;

        View contentView = View.inflate(activity, getResId("layout", "ch_dialog_new_auto_login"), null);

        setContentView(contentView);
        setWidth(activity.getResources().getDisplayMetrics().widthPixels);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setOutsideTouchable(false);

        sdkManager = SessionManager.getInstance();
        userChangeRequested = false;
        reloginEnabled = true;
        // Assigned before initViews so the null check there keeps this account.
        this.account = account;

        initViews();
    }

    private void initViews() {
        this.setAnimationStyle(ResourceUtils.getStyleId(activity, "ch_auto_style"));

        changeUserText = getContentView().findViewById(getResId("id", "ch_dialog_change_user"));
        changeUserText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        usernameText = getContentView().findViewById(getResId("id", "ch_dialog_username"));
        changeUserText.setOnClickListener(new ChangeUserClickListener(this));

        // Falls back to the first stored account, which requires the list loaded by the init tasks
        // to be non-empty.
        if(account == null)
            account = sdkManager.getAccountList().get(0);

        String name = account.account;
        // A guest account (loginType 2) named "Guest" shows its lowercased guest id instead,
        // unless that id is empty, "null" or "0". For example, "AB12" is shown as "ab12".
        if(account.loginType == 2 && "Guest".equals(name) &&
                !TextUtils.isEmpty(account.guestAccount) &&
                !"null".equals(account.guestAccount) &&
                !"0".equals(account.guestAccount)) {
            usernameText.setText(account.guestAccount.toLowerCase());
        } else {
            usernameText.setText(name);
        }

        // The login starts while the popup is still being built, before show() is called.
        doAutoLogin(account);

        dismissRunnable = new DismissRunnable(this);
    }

    public void show() {
        showAtLocation(activity.getWindow().getDecorView(),
                Gravity.TOP, 0, 0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        instance = null;
        usernameText.removeCallbacks(dismissRunnable);
    }

    AccountInfo account;

    private void doAutoLogin(AccountInfo account) {
        loginStartTime = System.currentTimeMillis();
        ResultCallback<String> callback = new LoginCallback(this, account);

        // loginType 2 logs in as guest without credentials; any other type sends the stored name
        // and password.
        if(account.loginType == 2)
            LoginApi.loginGuest(callback);
        else
            LoginApi.loginAccount(account.account, account.password, callback);
    }

    protected void showLoginError()
    {
        LoginErrorDialog dialog = new LoginErrorDialog(activity, loginCallBack);
        // The reset action rebuilds a popup for this same account through ReloginRunnable.
        dialog.setResetAction(new ReloginRunnable(this));
        dialog.show();
    }

    /**
     * Same lookup as in SplashDialog; an unknown type gives 0.
     */
    protected int getResId(String type, String keyName) {
        if(type.equals("style"))
            return ResourceUtils.getStyleId(activity, keyName);

        if(type.equals("id"))
            return ResourceUtils.getViewId(activity, keyName);

        if(type.equals("layout"))
            return ResourceUtils.getLayoutId(activity, keyName);

        if(type.equals("drawable"))
            return ResourceUtils.getDrawableId(activity, keyName);

        return 0;
    }

    /**
     * Nothing is reported if the activity is finishing. Otherwise the caller gets the success
     * before billing is initialised.
     */
    protected void onLoginSuccess(String username, String uid, String token) {
        if(activity.isFinishing())
            return;

        if(loginCallBack != null)
            loginCallBack.success(username, uid, token);
        PlayBilling.init(activity);
    }
}
