/*
 * Turns a login or registration reply map into session state and a stored account entry, then
 * reports the account to the caller. The loginType from LoginApi chooses the storage. Type 1 saves
 * or updates account and password as a stored loginType 0 entry, while 3 and 4 take the account
 * from the reply and save loginType 1 and 2 entries. Type 0 only refreshes the token of an
 * existing entry. Email mode bypasses all of this and passes the reply's email on, and a reply
 * without account, user id and token ends in error 1005.
 */
package com.weldeno.moduel.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.weldeno.core.SessionManager;
import com.weldeno.core.UserStore;
import com.weldeno.moduel.analytics.AppsFlyerTracker;
import com.weldeno.moduel.game.RoleInfo;
import com.weldeno.moduel.pay.PriceManager;
import com.weldeno.request.ResultCallback;
import com.weldeno.util.Logger;

import java.util.Map;

/**
 *描述：登陆响应回调
 */
class LoginResponseHandler implements ResultCallback<Map<String,String>> {
    private int loginType;
    /**
     * Only the second constructor sets this; it is true only for an email-mode third-party login.
     */
    private boolean emailMode = false;
    private String account;
    private String password;
    private ResultCallback<String> callback;

    public LoginResponseHandler(int loginType,String account, String password, ResultCallback<String> listener) {
        this.loginType = loginType;
        this.account = normalizeAccount(account);
        this.password = password;
        this.callback = listener;
    }

    public LoginResponseHandler(int loginType ,boolean emailMode,String account, String password, ResultCallback<String> listener) {
        this.loginType = loginType;
        this.emailMode = emailMode;
        this.account = normalizeAccount(account);
        this.password = password;
        this.callback = listener;
    }

    @SuppressLint("DefaultLocale")
    private String normalizeAccount(String account) {
        return TextUtils.isEmpty(account) ? account : account.toLowerCase();
    }

    @Override
    public void onSuccess(Map<String, String> map) {

        // The callback receives the reply's email value, which may be null, and nothing is written
        // to the session or UserStore.
        if (emailMode){//Facebook login 获取邮箱信息
            if (map != null) {
                String email = map.get("email");
                if (callback!=null){
                    callback.onSuccess(email);
                }
            } else {
                // With a null callback the error is not logged either, since both calls depend on
                // the callback.
                if (callback != null)
                    onError(0, "Unknown response error(1005)");
            }
        }else{
            if (map != null) {
                // 如果没有的就是空，不确定是否用到
                String userid = map.get("userid");   // 用户唯一标识
                String token = map.get("token");// 登录验证
                String auto_token = map.get("auto_token");
                String bindState = map.get("isBind");
                String serverName = map.get("server");// 服务器名
                String roleName = map.get("role");  // 角色名
                String bindEmail = map.get("email");
                String bindFacebook = map.get("fb");
                String serviceEmail = map.get("kf_email");

                // Product ids are set for any non-null map, before the checks below decide
                // success.
                PriceManager.setProductIds(map.get("product"));
                // Third-party and guest requests sent no account, so the reply's username replaces
                // the null set in the constructor.
                if (loginType ==3 ||loginType==4){
                    account = map.get("username");
                }
                if (!TextUtils.isEmpty(account)
                        && !TextUtils.isEmpty(userid)
                        && !TextUtils.isEmpty(token)) {
                    final Context context = SessionManager.getInstance().getAppContext();
                    //insert accounts
                    AccountInfo accountInfo = UserStore.loadUser(context,account);
                    // Only a login that carried a password is stored as a password account. An
                    // existing entry gets the new password and auto token but keeps its other
                    // fields.
                    if ((loginType ==1 || loginType ==1) && !TextUtils.isEmpty(password)){
                        if (accountInfo == null) {
                            accountInfo = new AccountInfo();
                            accountInfo.account = account;
                            accountInfo.password = password;
                            accountInfo.token = auto_token;
                            setEmail(bindEmail, accountInfo);
                            accountInfo.loginType = 0;
                            UserStore.saveUser(context,accountInfo);
                        } else {
                            accountInfo.password = password;
                            accountInfo.token = auto_token;
                            UserStore.updateUser(context,accountInfo);
                        }
                    } else if (loginType ==0){
                        //重新登陆返 回token
                        if (accountInfo != null){
                            accountInfo.token = auto_token;
                            UserStore.updateUser(context,accountInfo);
                        }
                    }else if (loginType ==3){
                        // The third-party reply supplies the password saved with a new entry; an
                        // existing entry only gets the new auto token.
                        password = map.get("passwd");
                        String isReg = map.get("isReg");
                        // Only an isReg value of exactly "1" reports a registration to AppsFlyer.
                        if (!TextUtils.isEmpty(isReg) && isReg.equals("1")){
                            AppsFlyerTracker.trackRegistration(context,1);
                        }
                        if (accountInfo == null) {
                            accountInfo = new AccountInfo();
                            accountInfo.account = account;
                            accountInfo.password = password;
                            accountInfo.token = auto_token;
                            accountInfo.loginType = 1;
                            setEmail(bindEmail, accountInfo);
                            UserStore.saveUser(context,accountInfo);
                        } else {
                            accountInfo.token = auto_token;
                            UserStore.updateUser(context,accountInfo);
                        }
                    }else if (loginType ==4){
                        // Example: a guest reply with username "g1", userid "9" and token "t"
                        // saves account "g1" with loginType 2 and its auto token, and the session
                        // user name becomes "g1".
                        if (accountInfo == null) {
                            accountInfo = new AccountInfo();
                            accountInfo.account = account;
                            accountInfo.token = auto_token;
                            accountInfo.loginType = 2;
                            setEmail(bindEmail, accountInfo);
                            UserStore.saveUser(context,accountInfo);
                        }else{
                            accountInfo.token = auto_token;
                            UserStore.updateUser(context,accountInfo);
                        }
                    }
                    // Session values are set for every type after the store update; fields absent
                    // from the reply are set to null.
                    SessionManager userModel = SessionManager.getInstance();
                    //基础
                    userModel.setToken(token); // 账号登录的返回token
                    userModel.setUserName(account);// 账号
                    userModel.setUserId(userid); // user id
                    userModel.setBindState(bindState);
                    userModel.setBindEmail(bindEmail);
                    userModel.setBindFacebook(bindFacebook);
                    userModel.setLoginType(loginType);
                    userModel.setServiceEmail(serviceEmail);
                    //角色信息
                    RoleInfo roleInfo = SessionManager.getInstance().getRoleInfo();
                    // An existing role object is reused and overwritten; role and server names may
                    // be null when the reply lacks them.
                    if (roleInfo == null) roleInfo = new RoleInfo();
                    roleInfo.roleName = roleName;
                    roleInfo.serverName = serverName;
                    SessionManager.getInstance().setRoleInfo(roleInfo);
                    if (callback != null) {
                        callback.onSuccess(account);
                    }
                    // Returning here skips the error below, which is reached for a null map or any
                    // missing required value.
                    return;
                }
            }
            onError(0,"Unknown response error(1005)");
        }
    }

    /**
     * Leaves bindEmail unset when the reply has none.
     */
    private void setEmail(String bindEmail, AccountInfo accountInfo) {
        if (!TextUtils.isEmpty(bindEmail) && accountInfo != null) {
            accountInfo.bindEmail = bindEmail;
        }
    }

    @Override
    public void onError(int code, String message) {
        // Logs under LoginApi's tag, then forwards code and message unchanged.
        Logger.error(LoginApi.LOG_TAG, "failed:" + message );
        if (callback != null)
            callback.onError(code,message);
    }
}
