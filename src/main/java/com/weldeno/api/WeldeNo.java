/*
 * Static facade that games call for initialization, login, account switching and binding, logout,
 * pricing, purchases, server and role reporting, and forwarding of activity results. Each method
 * does little checking and hands the work to a module class. Login, logout and result forwarding
 * first call SessionManager.initIfNeeded so the shared session holds an application context. Role
 * data flows through the single RoleInfo stored in SessionManager: enterGame fills its server and
 * role fields, and updateLevel later changes only the id and level on that same object.
 */
package com.weldeno.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import com.weldeno.core.SessionManager;
import com.weldeno.moduel.account.InitTask;
import com.weldeno.moduel.analytics.AppsFlyerTracker;
import com.weldeno.moduel.bind.BindAccountDialog;
import com.weldeno.moduel.game.EnterGameHelper;
import com.weldeno.moduel.game.GameApi;
import com.weldeno.moduel.game.RoleInfo;
import com.weldeno.moduel.login.AutoLoginDialog;
import com.weldeno.moduel.login.FacebookLogic;
import com.weldeno.moduel.login.LoginFlow;
import com.weldeno.moduel.login.LoginSuccessDialog;
import com.weldeno.moduel.logout.LogoutDialog;
import com.weldeno.moduel.logout.LogoutRequest;
import com.weldeno.moduel.pay.OrderParams;
import com.weldeno.moduel.pay.PlayBilling;
import com.weldeno.moduel.pay.PriceManager;
import com.weldeno.request.ResultCallback;
import com.weldeno.ui.widget.ToastHelper;
import com.weldeno.util.NetworkUtil;

/**
 * CHSdk的对外入口类
 */
public class WeldeNo {

    /**
     * 屏幕方向，竖屏
     */
    public static final int PORTRAIT = 1;
    /**
     * 屏幕方向，横屏
     */
    public static final int LANDSCAPE = 2;

    /**
     * Throws, so the class can't be instantiated, even through reflection; every entry point is
     * static.
     */
    private WeldeNo() {
        throw new WeldeNoException();
    }

    /**
     * 初始化SDK
     *
     * @param activity       Activity，不能为 null
     * @param orientation    宿主的屏幕方向，值为 PORTRAIT 或 LANDSCAPE
     * @param showSplash     是否显示启动画面
     * @param initCallBack   初始化过程的回调
     */
    public static void init(Activity activity, int orientation, boolean showSplash, InitCallBack initCallBack) {
        // A null activity fails fast here instead of later inside InitTask.
        if (activity == null) {
            throw new WeldeNoException("Argument 'activity' in Methed 'WeldeNo.init' can't be null !!!");
        }
        // A missing network only triggers a toast; initialization still starts below.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastHelper.show(activity, "Network unavailable");
        }
        InitTask.start(activity, orientation, showSplash, initCallBack);
    }

    /**
     * 切换账号操作
     *
     * @param activity Activity
     * @param runnable 切换账号时执行的回调
     */
    public static void switchAccount(Activity activity, Runnable runnable) {
        // Any open auto-login dialog is dismissed before the switch-account dialog opens; the
        // runnable is handed to that dialog.
        if (AutoLoginDialog.getInstance() != null) {
            AutoLoginDialog.getInstance().dismiss();
        }
        LoginSuccessDialog.open(activity, runnable);
    }

    /**
     * 绑定账号
     *
     * @param activity     Activity
     * @param bindCallBack 结果回调
     */
    public static void bindAccount(Activity activity, BindCallBack bindCallBack) {
        BindAccountDialog.open(activity, bindCallBack);
    }

    /**
     * 登录
     *
     * @param activity   Activity
     * @param loginCallBack 登录的结果回调方法
     * @param autoLogin  有已存账号时是否自动登录
     * @param isAnim    未使用
     */
    public static void login(Activity activity, LoginCallBack loginCallBack, boolean autoLogin, boolean isAnim) {
        // Binds the application context if it is null, for example after release, so the session
        // has a context before the login flow starts.
        SessionManager.initIfNeeded(activity);
        LoginFlow.start(activity, loginCallBack, autoLogin);
    }

    /**
     * 登录
     *
     * @param activity   Activity
     * @param loginCallBack 登录的结果回调方法
     * @param autoLogin  有已存账号时是否自动登录
     */
    public static void login(Activity activity,
                             LoginCallBack loginCallBack, boolean autoLogin) {
        // Convenience overload; it delegates with isAnim set to true, so both overloads run the
        // same login flow.
        login(activity, loginCallBack, autoLogin, true);
    }

    /**
     * 退出登录
     *
     * @param activity         Activity
     * @param exitGameCallBack 退出登录后的回调方法，可以传入 null 表示不处理回调
     */
    public static void handleBackAction(Activity activity, Runnable exitGameCallBack) {
        // The context is bound first; LogoutDialog reports its result to ExitGameCallBack, which
        // wraps the caller's runnable.
        SessionManager.initIfNeeded(activity);
        (new LogoutDialog(activity, new ExitGameCallBack(exitGameCallBack))).show();
    }

    /**
     * Adapts the logout result to the caller's Runnable: success and failure both run the same
     * local cleanup, so session state is cleared even if the logout request fails.
     */
    private static class ExitGameCallBack implements ResultCallback<String> {
        /**
         * May be null; finishAction checks before running it.
         */
        private final Runnable finishRunnable;

        public ExitGameCallBack(Runnable runnable) {
            finishRunnable = runnable;
        }

        @Override
        public void onSuccess(String result) {
            finishAction();
        }

        @Override
        public void onFailure(int code, String msg) {
            finishAction();
        }

        /**
         * Order is: cached prices reset, session cleared, auto-login dialog dismissed, then the
         * caller's runnable, so the game's code runs against a cleared state.
         */
        private void finishAction() {
            PriceManager.reset();
            LogoutRequest.clearSession();
            if (AutoLoginDialog.getInstance() != null) {
                AutoLoginDialog.getInstance().dismiss();
            }
            if (finishRunnable != null) {
                finishRunnable.run();
            }
        }
    }

    /**
     * 商品价格的获取
     *
     * @param activity
     * @param priceCallBack
     */
    public static void getPriceInfo(Activity activity, final PriceCallBack priceCallBack){
        // Delegates entirely to PriceManager, which reports through priceCallBack.
        PriceManager.requestPrices(activity,priceCallBack);
    }

    /**
     * 游戏内支付接口
     *
     * @param activity  Activity
     * @param productId  商品ID
     * @param cpOrder    CP订单号
     * @param amount     购买数量
     * @param productName 商品名称
     * @param productDesc 描述
     * @param cpExtra    cp额外信息
     * @param price      单价
     * @param payCallBack 支付结果回调
     */
    public static void onlinePay(Activity activity, String productId, String cpOrder, int amount, String productName,
                                 String productDesc, String cpExtra, long price, PayCallBack payCallBack) {
        // Copies the arguments into an OrderParams as given: amount is the quantity and price the
        // unit price, with no checks before PlayBilling starts the purchase.
        OrderParams orderInfo = new OrderParams();
        orderInfo.productId = productId;
        orderInfo.amount = amount;
        orderInfo.productName = productName;
        orderInfo.productDesc = productDesc;
        orderInfo.cpOrderId = cpOrder;
        orderInfo.price=price;
        orderInfo.payExtra = cpExtra;
        PlayBilling.startPurchase(activity, orderInfo, payCallBack);
    }

    /**
     * 游戏服注册
     *
     * @param serverId 服务器标识
     * @param serverName 服务器名称
     * @param gameCallBack 游戏服注册结果回调
     */
    public static void rigsterServer(String serverId, String serverName, final GameCallBack gameCallBack) {
        // Translates the result into GameCallBack: the error code and the success string are
        // dropped, and only the failure message is passed on; a null gameCallBack makes the call
        // fire-and-forget.
        GameApi.requestUserGame(serverId, serverName, new ResultCallback<String>() {
            @Override
            public void onFailure(int code, String msg) {
                if (gameCallBack != null) {
                    gameCallBack.failed(msg);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (gameCallBack != null) {
                    gameCallBack.success();
                }
            }
        });
    }

    /**
     * 登记服务器和角色信息
     *
     * @param activity
     * @param serverId 服务器ID
     * @param serverName 服务名称
     * @param roleName  角色名称
     * @param roleId  角色ID
     * @param roleLevel 角色等级
     * @param enterGameCallBack 结果回调
     */
    public static void enterGame(Activity activity, String serverId, String serverName,
                                     String roleName, String roleId, int roleLevel, EnterGameCallBack enterGameCallBack) {

        // Reuses the stored RoleInfo when one exists, so any fields this method does not set are
        // kept; otherwise a new one is created.
        RoleInfo roleInfo = SessionManager.getInstance().getRoleInfo();

        if (AutoLoginDialog.getInstance() != null) {
            AutoLoginDialog.getInstance().dismiss();
        }
        if (roleInfo == null) {
            roleInfo = new RoleInfo();
        }
        roleInfo.serverId = serverId;
        roleInfo.serverName = serverName;
        roleInfo.roleName = roleName;
        roleInfo.roleId = roleId;
        // The level is stored as text, for example 25 becomes "25".
        roleInfo.level = String.valueOf(roleLevel);
        SessionManager.getInstance().setRoleInfo(roleInfo);
        // The RoleInfo is stored in the session before EnterGameHelper is called; the third
        // argument is passed as false.
        EnterGameHelper.enterGame(activity, enterGameCallBack, false);
    }

    /**
     * 角色升级通知，更新SDK对应角色数据。
     *
     * @param roleId
     * @param roleLevel
     * @param gameCallBack
     */
    public static void updateLevel(String roleId, int roleLevel, GameCallBack gameCallBack) {
        // Only roleId and level are replaced; server and name fields set by an earlier enterGame
        // stay on the shared RoleInfo. If none exists yet, a new RoleInfo carries just these two
        // values.
        RoleInfo roleInfo = SessionManager.getInstance().getRoleInfo();

        if (roleInfo == null) {
            roleInfo = new RoleInfo();
        }
        roleInfo.roleId = roleId;
        roleInfo.level = String.valueOf(roleLevel);
        SessionManager.getInstance().setRoleInfo(roleInfo);
        // Submits the level through EnterGameHelper, then records a level event using the
        // session's application context, which is null if nothing has bound one.
        EnterGameHelper.submitRoleLevel(gameCallBack);
        AppsFlyerTracker.trackLevelUpdate(SessionManager.getInstance().getAppContext(), roleLevel, roleId);
    }

    /**
     * 转发 Activity 的返回结果
     *
     * @param activity  Activity
     * @param data       Intent
     * @param requestCode
     * @param resultCode
     */
    public static void handleActivityResult(Activity activity, Intent data, int requestCode, int resultCode) {
        SessionManager.initIfNeeded(activity);
        // The result is forwarded to FacebookLogic only while it reports itself active.
        if (FacebookLogic.isActive()) {
            FacebookLogic.getInstance(false).onActivityResult(requestCode, resultCode, data);
        }
        // Billing gets the result only when an Intent with extras arrived, so results without
        // extras never reach PlayBilling.
        if (data!=null&&data.getExtras() != null) {
            PlayBilling.handleActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Keep
    public static void appStartUp(Application application) {
        AppsFlyerTracker.init(application);
    }

    /**
     * Forwards to the tracker with the argument order swapped, so step comes before cid.
     */
    @Keep
    public static void tutorialComplete(Context context, String cid, int step) {
        AppsFlyerTracker.trackTutorialComplete(context, step, cid);
    }
}
