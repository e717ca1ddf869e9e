/*
 * Process-wide singleton holding SDK configuration, device and app identity, the logged-in user,
 * saved accounts, bindings and the current role. Entry points bind an application context through
 * init, initWithOrientation or initIfNeeded, and other modules read and write fields through plain
 * getters and setters. release drops the instance, so the next getInstance call builds a fresh one
 * whose context stays null until it is bound again. The static orientation is not reset by
 * release.
 */
package com.weldeno.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.weldeno.moduel.account.SourceInfo;
import com.weldeno.moduel.game.RoleInfo;
import com.weldeno.moduel.login.AccountInfo;
import com.weldeno.util.Logger;

import java.util.List;

/**
 * Global information manager.
 */
public class SessionManager {
    private static SessionManager instance = null;
    /**
     * Static rather than per instance, so it outlives release; it stays 0 until
     * initWithOrientation sets it.
     */
    private static int orientation;// 0 is default value
    private String sdkId = "1000500";// default SDK ID
    private String appKey;
    private String deviceNo;
    private int appId;

    private String token;
    private SourceInfo sourceInfo;
    private RoleInfo roleInfo;
    private String userId;
    private String userName;
    private List<AccountInfo> accountList;

    private String bindEmail;
    private String bindFacebook;
    private String bindState;
    /**
     * Set only through bindAppContext and cleared by release.
     */
    private Context appContext;
    private String channel;

    private String serviceEmail;
    private int loginType;
    private int apiVersion = 1;

    private SessionManager() {
    }

    /**
     * Lazily creates the instance on first use, with a second null check inside the class lock.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    public static void init(Activity activity) {
        bindAppContext(activity);
    }

    public static void initWithOrientation(Activity activity, int orientation) {
        bindAppContext(activity);
        SessionManager.orientation = orientation;
    }

    /**
     * Clears the saved account list in place before dropping references, so any other holder of
     * that same list also sees it emptied.
     */
    public static void release() {
        synchronized (SessionManager.class) {
            if (null != instance) {
                if (instance.accountList != null) {
                    instance.accountList.clear();
                }
                instance.appContext = null;
            }
            instance = null;
        }
    }

    /**
     * Prefers the application context, which outlives the activity, and falls back to the activity
     * itself only when getApplicationContext returns null.
     */
    private static void bindAppContext(Activity activity) {
        SessionManager sessionManager = SessionManager.getInstance();
        Context c = activity.getApplicationContext();
        if (c == null) {
            Logger.error("init getApplicationContext null!!!");
            sessionManager.appContext = activity;
        } else {
            sessionManager.appContext = c;
        }
    }

    /**
     * Rebinds only when no context is held, for example after release; this method never replaces
     * an existing context with a later activity.
     */
    public static void initIfNeeded(Activity activity) {
        if (getInstance().getAppContext() == null) {
            bindAppContext(activity);
        }
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getSdkId() {
        return sdkId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getApiVersion() {
        return apiVersion;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getAppId() {
        return appId;
    }

    public void setSourceInfo(SourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setAccountList(List<AccountInfo> accountList) {
        this.accountList = accountList;
    }

    public List<AccountInfo> getAccountList() {
        return accountList;
    }

    /**
     * False for both a null and an empty list.
     */
    public boolean hasAccounts() {
        return accountList != null && accountList.size() > 0;
    }

    public void setBindState(String bindState) {
        this.bindState = bindState;
    }

    public void setBindEmail(String bindEmail) {
        this.bindEmail = bindEmail;
    }

    public String getBindEmail() {
        return bindEmail;
    }

    /**
     * Null, empty and "0" all count as unbound; any other value counts as bound.
     */
    public boolean hasBindEmail() {
        return !TextUtils.isEmpty(bindEmail) && !"0".equals(bindEmail);
    }

    public void setBindFacebook(String bindFacebook) {
        this.bindFacebook = bindFacebook;
    }

    public String getBindFacebook() {
        return bindFacebook;
    }

    /**
     * Same rule as hasBindEmail: null, empty or "0" means no binding.
     */
    public boolean hasBindFacebook() {
        return !TextUtils.isEmpty(bindFacebook) && !"0".equals(bindFacebook);
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setServiceEmail(String serviceEmail) {
        this.serviceEmail = serviceEmail;
    }

    public String getServiceEmail() {
        return serviceEmail;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }
}
