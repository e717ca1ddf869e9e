// Stand-in for the Facebook SDK's Graph request: no server is asked; a "me" request answers from
// the token it was given (its user id, and the name and email that the login result carried).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The answer arrives on the main looper. Without a token the object is null.
     */
    public void executeAsync() {
        final JSONObject object = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(object, new GraphResponse(object));
                }
            }
        });
    }

    private JSONObject answer() {
        if (accessToken == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("id", accessToken.getUserId());
            if (accessToken.name != null && asks("name")) {
                object.put("name", accessToken.name);
            }
            if (accessToken.email != null && asks("email")) {
                object.put("email", accessToken.email);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }

    // Without a "fields" parameter every known field is given.
    private boolean asks(String field) {
        String fields = parameters == null ? null : parameters.getString("fields");
        return fields == null || ("," + fields.replace(" ", "") + ",").contains("," + field + ",");
    }
}
