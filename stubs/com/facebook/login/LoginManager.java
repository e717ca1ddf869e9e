// Stand-in for the Facebook SDK's login manager: opens no login screen; the result arrives as on
// a device, through the host activity's onActivityResult with REQUEST_CODE and the extras below.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {

    public static final int REQUEST_CODE = 64206;
    // RESULT_OK needs the token; the user id, name and email are passed on as given.
    public static final String EXTRA_USER_ID = "facebook.user_id";
    public static final String EXTRA_TOKEN = "facebook.token";
    public static final String EXTRA_NAME = "facebook.name";
    public static final String EXTRA_EMAIL = "facebook.email";
    // The message of an error result (any result code but RESULT_OK and RESULT_CANCELED).
    public static final String EXTRA_ERROR = "facebook.error";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    // With no login screen, audience and behavior change nothing.
    public void setDefaultAudience(DefaultAudience defaultAudience) {
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                finishLogin(resultCode, data, callback);
                return true;
            }
        });
    }

    /**
     * The SDK throws a FacebookException when a publish or manage permission is in the list; this
     * stub checks nothing.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        System.out.println("Facebook: log in from " + activity.getClass().getSimpleName()
                + " with read permissions " + permissions + "; awaiting the result for request code " + REQUEST_CODE);
    }

    public void logOut() {
        System.out.println("Facebook: log out");
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private static void finishLogin(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_OK) {
            String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
            if (TextUtils.isEmpty(token)) {
                callback.onError(new FacebookException("Login result carries no access token"));
                return;
            }
            String userId = data.getStringExtra(EXTRA_USER_ID);
            String name = data.getStringExtra(EXTRA_NAME);
            AccessToken accessToken = new AccessToken(userId, token, name, data.getStringExtra(EXTRA_EMAIL));
            AccessToken.setCurrentAccessToken(accessToken);
            // The SDK fetches the profile with a Graph request once the token is set; this stub
            // sets it at once from the name extra, and keeps the old profile when that extra is
            // missing.
            if (name != null) {
                Profile.setCurrentProfile(new Profile(userId, name));
            }
            callback.onSuccess(new LoginResult(accessToken));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            String message = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            if (TextUtils.isEmpty(message)) {
                message = "Login failed with result code " + resultCode;
            }
            callback.onError(new FacebookException(message));
        }
    }
}
