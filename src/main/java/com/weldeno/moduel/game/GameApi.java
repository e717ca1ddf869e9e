/*
 * Builds and sends the game-related requests. Each method fills an ApiParams with a passport path
 * and session fields and sends it through HttpRequests. The callback-based methods pass null to
 * onSuccess and forward the failure. requestEnterGame stores the server and role ids in the shared
 * SessionManager role info and starts the heartbeat. sendGameHeart is sent by that heartbeat and
 * can chain refreshTokenAsync. Both refresh methods send the same stored credentials and write any
 * new token into SessionManager.
 */
package com.weldeno.moduel.game;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.weldeno.core.SessionManager;
import com.weldeno.moduel.analytics.AppsFlyerTracker;
import com.weldeno.moduel.login.AccountInfo;
import com.weldeno.request.ApiParams;
import com.weldeno.request.HttpRequests;
import com.weldeno.request.HttpResponse;
import com.weldeno.request.ResultCallback;
import com.weldeno.core.UserStore;
import com.weldeno.util.DeviceUtil;
import com.weldeno.util.Logger;
import com.weldeno.util.NetworkUtil;
import com.weldeno.util.StringUtil;

import org.json.JSONObject;

import java.util.Map;

public class GameApi {
    static final String TAG = GameApi.class.getSimpleName();

    /**
     * 获取玩家已玩的游戏
     */
    public static void requestUserGame(final String pageSize, final String pageNum, final ResultCallback<String> callback) {
        ApiParams params = new ApiParams();
        params.setPassportUrl("game/userGame");
        params.addTokenParams();
        params.addPlatform();
        params.addDeviceName();
        params.put("ps", pageSize);
        params.put("pn", pageNum);
        HttpRequests.postGetMap(params, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> result) {
                Logger.log("LevelUp请求成功");
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    /**
     * 提交游戏角色等级
     */
    public static void requestRoleLevel(final ResultCallback<String> callback) {
        ApiParams params = new ApiParams();
        params.setPassportUrl("game/roleLevel");
        params.addTokenParams();
        params.addPlatform();
        params.addPaymentInfo();
        HttpRequests.postGetMap(params, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> result) {
                Logger.log("LevelUp请求成功");
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    /**
     * 游戏心跳
     */
    public static void sendGameHeart(final boolean refreshToken) {
        final SessionManager manager = SessionManager.getInstance();
        ApiParams params = new ApiParams();
        params.setPassportUrl("stat/gameHeart");
        params.addTokenParams();
        params.addPaymentInfo();
        params.addDeviceName();
        params.put("un", manager.getToken());
        params.put("mt", Build.MODEL);
        params.put("no", DeviceUtil.getOperator(manager.getAppContext()));
        params.put("nw", NetworkUtil.getNetworkType(manager.getAppContext()));
        HttpRequests.postGetMap(params, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> result) {
                Logger.debug(TAG, "post_success");
                if (refreshToken) {
                    refreshTokenAsync(null);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * 提交进入游戏请求
     */
    public static void requestEnterGame(final ResultCallback<String> callback) {
        Context context = SessionManager.getInstance().getAppContext();
        ApiParams params = new ApiParams();
        params.setPassportUrl("game/enterGame");
        params.addTokenParams();
        params.addPaymentInfo();
        params.addOptionalParams(true, false);
        params.addDeviceName();
        params.addDeviceIds();
        params.addLocation();
        params.addPlatform();
        params.put("nw", NetworkUtil.getNetworkType(context));
        params.put("no", DeviceUtil.getOperator(context));
        params.put("mt", Build.MODEL);
        params.putInt("sysv", android.os.Build.VERSION.SDK_INT);
        HttpRequests.postGetMap(params, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> result) {
                if (result != null) {
                    Context context = SessionManager.getInstance().getAppContext();
                    String serverId = result.get("server_id");
                    String paySort = result.get("pay_sort");
                    String roleId = result.get("role_id");
                    String sessionId = result.get("session_id");
                    String isFirstRole = result.get("isFirstRole");  //是否是第一次创建角色
                    /**
                     * 第一次创建角色统计
                     */
                    if (context != null && !TextUtils.isEmpty(isFirstRole) && isFirstRole.equals("1")) {
                        AppsFlyerTracker.trackCreateRole(context);
                    }
                    if (!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(roleId)) {
                        // A missing session_id is replaced by the current time in whole seconds;
                        // for example 1234567890 ms becomes 1234567.
                        if (TextUtils.isEmpty(sessionId)) {
                            sessionId = String.valueOf(System.currentTimeMillis() / 1000);
                        }
                        // Existing role info is updated in place and stored again, so fields not
                        // set here keep their values. paySort can be stored as null.
                        RoleInfo info = SessionManager.getInstance().getRoleInfo();
                        if (info == null) {
                            info = new RoleInfo();
                        }
                        info.serverId = serverId;
                        info.paySort = paySort;
                        info.roleId = roleId;
                        info.sessionId = sessionId;
                        SessionManager.getInstance().setRoleInfo(info);
                        // The caller hears success before the heartbeat starts.
                        // HeartBeatManager.start stops any earlier heartbeat first, so entering
                        // again does not register a second receiver.
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                        if (context != null) {
                            /**开始游戏心跳**/
                            HeartBeatManager.start(context);
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.onFailure(0, "Unknown response error(1005)");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    callback.onFailure(0, msg);
                }
            }
        });
    }

    /**
     * refresh token
     */
    public static void refreshTokenAsync(final ResultCallback<String> callback) {
        String userName = null;
        String userPassword = null;
        String identityToken = null;

        SessionManager manager = SessionManager.getInstance();
        userName = manager.getUserName();
        ApiParams params = new ApiParams();
        params.setPassportUrl("sdk/refreshToken");
        params.putInt("ut", StringUtil.isPhoneNumber(userName) ? 2 : 1);
        params.put("un", userName);
        AccountInfo mine = UserStore.loadUser(manager.getAppContext(), userName);
        if (mine != null) {
            identityToken = mine.token;
            userPassword = mine.password;
        }
        params.put("pw", userPassword);
        params.put("at", identityToken);
        HttpRequests.postGetMap(params, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> result) {
                Logger.info(TAG, "TokenRefresh success");
                if (result != null) {
                    String token = result.get("token");
                    if (!TextUtils.isEmpty(token)) {
                        SessionManager.getInstance().setToken(token);
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.onFailure(0, "Unknown response error(1005)");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.info(TAG, "TokenRefresh fail：" + msg);
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    /**
     * 同步更新Token
     */
    public static boolean refreshTokenSync() {
        String userName = null;
        String userPassword = null;
        String identityToken = null;
        SessionManager manager = SessionManager.getInstance();
        userName = manager.getUserName();
        ApiParams params = new ApiParams();
        params.setPassportUrl("sdk/refreshToken");
        params.putInt("ut", StringUtil.isPhoneNumber(userName) ? 2 : 1);
        params.put("un", userName);
        AccountInfo mine = UserStore.loadUser(manager.getAppContext(), userName);
        if (mine != null) {
            identityToken = mine.token;
            userPassword = mine.password;
        }
        params.put("pw", userPassword);
        params.put("at", identityToken);
        HttpResponse<JSONObject> response = HttpRequests.postSyncJson(params);
        if (response.isSuccess()) {
            JSONObject data = response.data;
            if (data != null) {
                String token = data.optString("token", "");
                if (!TextUtils.isEmpty(token)) {
                    SessionManager.getInstance().setToken(token);
                    return true;
                }
            }
        }
        return false;
    }
}
