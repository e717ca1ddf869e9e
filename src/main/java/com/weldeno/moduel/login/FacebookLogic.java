/*
 * Runs one Facebook login at a time through a single static instance. login() starts the SDK flow,
 * and the registered callback then either sends the user id and token to LoginApi.loginThird
 * directly or, in email mode, first fetches the profile through a Graph request. Every ending path
 * (success, cancel or error) calls destroy(), so the next getInstance builds a fresh instance with
 * a new CallbackManager and a new emailMode. FbNameTracker runs alongside from construction, and
 * its static state lets the Facebook display name be written onto the stored account after a
 * non-email login.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.weldeno.request.ResultCallback;
import com.weldeno.util.Logger;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

/**
 * This class is not thread safe.
 */
public class FacebookLogic {

    /**
     * Shared singleton; it is null whenever no login is in progress, because each finished flow
     * clears it through destroy().
     */
    private static FacebookLogic instance;

    public static boolean isActive() {
        return instance != null;
    }

    /**
     * emailMode is used only when a new instance is created. While one is alive, a different flag
     * is ignored and the existing mode stays.
     */
    public static FacebookLogic getInstance(boolean emailMode) {
        if (instance == null) {
            instance = new FacebookLogic(emailMode);
        }
        return instance;
    }

    /**
     * Nulls the managers and listener of the live instance and then drops the singleton; with
     * nothing live it only sets instance to null again. It does not stop FbNameTracker, which
     * callers stop separately where needed.
     */
    public static void destroy() {
        if (instance != null) {
            instance.callbackManager = null;
            instance.loginManager = null;
            instance.listener = null;
            Logger.debug("--------FbLogic destroy");
        }
        instance = null;
    }

    private LoginManager loginManager;
    private CallbackManager callbackManager;
    ResultCallback<String> listener;
    boolean emailMode;

    private FacebookLogic(boolean emailMode) {
        Logger.debug("--------FbLogic init");
        // The SDK LoginManager is itself shared, so the audience and behavior set here apply to it
        // and not just to this instance.
        this.loginManager = LoginManager.getInstance();
        loginManager.setDefaultAudience(DefaultAudience.FRIENDS);
        loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);

        // A new CallbackManager per instance; the callback registered on it below fires only when
        // onActivityResult forwards results to it.
        this.callbackManager = CallbackManager.Factory.create();
        FbNameTracker.start();
        registerCallback(emailMode);
    }

    /**
     * On success, a token with a non-empty user id continues the flow and returns early. A missing
     * token or an empty user id falls through to error 101 and the same teardown that cancel and
     * error use.
     */
    private void registerCallback(final boolean emailMode) {
        this.emailMode = emailMode;
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken token = loginResult.getAccessToken();
                        if (token != null) {
                            final String userId = token.getUserId();
                            final String accessToken = token.getToken();
                            if (!TextUtils.isEmpty(userId)) {
                                // 需要拿到email
                                if (FacebookLogic.this.emailMode) {
                                    fetchUserInfo(userId, accessToken, token);
                                } else {
                                    submitLogin(userId, accessToken, "");
                                }
                                return;
                            }
                        }
                        if (listener != null)
                            listener.onError(0, "Facebook login error(101)");
                        // Failures stop the name tracker too, since no account will follow for it
                        // to update.
                        FbNameTracker.stop();
                        destroy();
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null)
                            listener.onError(0, "Canceled");
                        FbNameTracker.stop();
                        destroy();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        if (listener != null)
                            listener.onError(0, e.getMessage());
                        FbNameTracker.stop();
                        destroy();
                    }
                }
        );
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Guarded because destroy() nulls callbackManager while the host may still forward
        // results.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void login(Activity activity, ResultCallback<String> listener) {
        // Replaces the listener kept on the instance, so the last caller is the one notified.
        this.listener = listener;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Logging out first clears the current token, so onSuccess is reached with the token of
        // this login.
        if (accessToken != null) {
            loginManager.logOut();
        }
        loginManager.logInWithReadPermissions(activity, null);
    }

    /**
     * email is "" when emailMode is false. With emailMode it comes from the Graph response
     * and may be "" or null.
     */
    private void submitLogin(final String userId, final String accessToken, String email) {
        // With emailMode the response handler skips storage and passes the reply's email to
        // onSuccess as account. Otherwise account is the username the handler saved to the
        // session.
        LoginApi.loginThird(
                "1",
                userId,
                accessToken,
                email,
                emailMode,
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String account) {
                        // Only when emailMode is false is the Facebook name written onto the
                        // stored account.
                        if (!emailMode) FbNameTracker.trackAccount(account);
                        if (listener != null) {
                            listener.onSuccess(account);
                        }
                        destroy();
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (listener != null) {
                            listener.onError(code, message);
                        }
                        destroy();
                        FbNameTracker.stop();
                    }
                }
        );
    }

    /**
     * Asks the Graph API for the current user's fields with the given token, then submits the
     * login from the async callback. A null result object sends a null email, and a missing field
     * gives "" from optString; loginThird sends either as "".
     */
    public void fetchUserInfo(final String userId, final String accessToken, AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(
                token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        String email = null;
                        if (object != null)
                            email = object.optString("email");
                        submitLogin(userId, accessToken, email);
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }
}
