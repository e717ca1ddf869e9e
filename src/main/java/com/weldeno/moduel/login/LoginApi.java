/*
 * Builds each login or registration request as ApiParams with a passport path plus device and
 * location values, then posts it. The reply goes into a LoginResponseHandler whose loginType tells
 * it how to store the account: 1 for registration and password login, 3 for third-party login, 4
 * for guest.
 */
package com.weldeno.moduel.login;

import android.text.TextUtils;

import com.weldeno.request.ApiParams;
import com.weldeno.request.HttpRequests;
import com.weldeno.request.ResultCallback;

/**
 *描述：登陆请求api
 */
public class LoginApi {
    final static String LOG_TAG = LoginApi.class.getSimpleName();

    /**
     * 账号注册
     */
    public static void registerAccount(String account, String password, ResultCallback<String> listener) {
        ApiParams params = new ApiParams();
        params.setPassportUrl("register/normalReg");
        params.addPlatform();
        params.addDeviceName();
        params.addLocation();
        params.addDeviceIds();
        params.addOptionalParams(true,false);
        params.put("pw", password);
        params.put("un", account);
        // Registration uses the same handler type as password login, so a successful reply stores
        // the account and password just as a login would.
        HttpRequests.postGetMap(
                params,
                new LoginResponseHandler(1, account, password, listener)
        );
    }

    /**
     * 普通账户登录
     */
    public static void loginAccount(String account, String password, ResultCallback<String> listener) {
        ApiParams params = new ApiParams();
        // LoginDialog encrypts a typed password before calling, so the value arrives here already
        // in the form to send.
        params.setPassportUrl("login/normalLogin");
        params.addLocation();
        params.addDeviceName();
        params.put("pw", password);
        params.put("un", account);
        HttpRequests.postGetMap(
                params,
                new LoginResponseHandler(1, account, password, listener)
        );
    }

    /**
     * Facebook登录
     */
    public static void loginThird(String platform, String userId, String accessToken, String email,boolean emailMode,ResultCallback<String> listener) {
        ApiParams params = new ApiParams();
        params.setPassportUrl("login/thirdLogin");
        params.addLocation();
        params.addDeviceIds();
        params.addOptionalParams(true,false);
        params.addPlatform();
        params.addDeviceName();
        params.put("tp", platform);
        params.put("ta", userId);
        params.put("tat", accessToken);
        // In email mode a null or empty email is sent as "" under both the "e" and "ib" keys, and
        // token parameters are added.
        if (emailMode){
            params.put("e", TextUtils.isEmpty(email)?"":email);
            params.put("ib", TextUtils.isEmpty(email)?"":email);
            params.addTokenParams();
            params.putInt("tp", 1);
        }
        HttpRequests.postGetMap(
                params,
                new LoginResponseHandler(3, emailMode, null, null, listener)
        );
    }

    /**
     * 游客登录
     */
    public static void loginGuest(ResultCallback<String> listener) {
        ApiParams params = new ApiParams();
        params.setPassportUrl("login/guestLogin");
        params.addLocation();
        params.addDeviceIds();
        params.addOptionalParams(true,false);
        params.addPlatform();
        params.addDeviceName();
        // No account is sent; the server's username becomes the stored account.
        HttpRequests.postGetMap(
                params,
                new LoginResponseHandler(4, null, null, listener)
        );
    }
}
