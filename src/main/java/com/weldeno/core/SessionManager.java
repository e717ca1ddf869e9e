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
    private static int orientation;// 0 is default value
    private String sdkId = "1000500";// default SDK ID
    private String sessionId;
    private String gameToken;
    private int loginType;

    private String accountName;
    private SourceInfo authInfo;
    private RoleInfo roleInfo;
    private String pendingUrl;
    private String serverName;
    private List<AccountInfo> accountList;

    private String cpOrderId;
    private String serverId;
    private String payExtra;
    private Context appContext;
    private String sign;

    private String deviceId;
    private int retryCount;
    private int apiVersion = 1;

    private SessionManager() {
    }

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

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getApiVersion() {
        return apiVersion;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public String getGameToken() {
        return gameToken;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setAuthInfo(SourceInfo authInfo) {
        this.authInfo = authInfo;
    }

    public SourceInfo getAuthInfo() {
        return authInfo;
    }

    public void setPendingUrl(String url) {
        this.pendingUrl = url;
    }

    public String getPendingUrl() {
        return pendingUrl;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountList(List<AccountInfo> accountList) {
        this.accountList = accountList;
    }

    public List<AccountInfo> getAccountList() {
        return accountList;
    }

    public boolean hasAccounts() {
        return accountList != null && accountList.size() > 0;
    }

    public void setPayExtra(String payExtra) {
        this.payExtra = payExtra;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public boolean hasCpOrder() {
        return !TextUtils.isEmpty(cpOrderId) && !"0".equals(cpOrderId);
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerId() {
        return serverId;
    }

    public boolean hasServerId() {
        return !TextUtils.isEmpty(serverId) && !"0".equals(serverId);
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
