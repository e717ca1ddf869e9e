// Stand-in for the Facebook SDK's access token: a plain holder of a user id and a token, so the
// project's Facebook login runs without the SDK.
package com.facebook;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String userId;
    private final String token;
    // What the login result told of the user; GraphRequest answers with them.
    final String name;
    final String email;

    public AccessToken(String userId, String token) {
        this(userId, token, null, null);
    }

    public AccessToken(String userId, String token, String name, String email) {
        this.userId = userId;
        this.token = token;
        this.name = name;
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
