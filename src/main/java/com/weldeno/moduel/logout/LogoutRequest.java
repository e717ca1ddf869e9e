/*
 * Sends the logout request to the passport service for the signed-in user and, separately, tears
 * down billing, the heartbeat and the session. logout leaves local state alone; clearing it is
 * done only by clearSession.
 */
package com.weldeno.moduel.logout;

import android.app.Activity;
import android.text.TextUtils;

import com.weldeno.core.SessionManager;
import com.weldeno.moduel.game.HeartBeatManager;
import com.weldeno.moduel.pay.PlayBilling;
import com.weldeno.request.ApiParams;
import com.weldeno.request.HttpRequests;
import com.weldeno.request.ResultCallback;
import com.weldeno.util.StringUtil;

import org.json.JSONObject;

public class LogoutRequest {
    private final static String TAG = LogoutRequest.class.getSimpleName();

    /**
     * With no user id, logout succeeds locally and no request is sent.
     */
    public static void logout(Activity activity, ResultCallback<String> callback) {
        if (TextUtils.isEmpty(SessionManager.getInstance().getUserId())) {
            if (callback != null)
                callback.onSuccess(null);
        } else {
            // Builds the body from the token parameters plus the user name and a user type flag;
            // the name is sent even when it is empty.
            ApiParams apiParams = new ApiParams();
            apiParams.setPassportUrl("login/userLogout");
            apiParams.addTokenParams();
            String un = SessionManager.getInstance().getUserName();
            // ut is 2 when there is no user name and 1 otherwise.
            apiParams.putInt("ut", StringUtil.isEmpty(un) ? 2 : 1);
            apiParams.put("un", un);
            // The JSON response body is ignored: any successful reply maps to onSuccess(null), and
            // errors pass their code and message through unchanged.
            HttpRequests.postGetJson(apiParams, new ResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (callback != null)
                        callback.onSuccess(null);
                }

                @Override
                public void onError(int code, String error) {
                    if (callback != null)
                        callback.onError(code, error);
                }
            });
        }
    }

    public static void clearSession() {
        PlayBilling.destroy();
        // The app context is read from the session, so the heartbeat has to be stopped before the
        // session is released.
        HeartBeatManager.stop(SessionManager.getInstance().getAppContext());
        SessionManager.release();
    }

}
