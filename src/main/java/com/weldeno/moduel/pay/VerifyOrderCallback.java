/*
 * Passes the verification array and any failure unchanged to the caller's callback, and drops both
 * when that callback is null.
 */
package com.weldeno.moduel.pay;

import org.json.JSONArray;

import com.weldeno.request.ResultCallback;

class VerifyOrderCallback implements ResultCallback<JSONArray> {
    private final ResultCallback callback;

    VerifyOrderCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONArray rows) {
        if (callback != null) {
            // callback is raw-typed, so rows is forwarded without a compile-time check against the
            // caller's type.
            callback.onSuccess(rows);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        if (callback != null) {
            callback.onFailure(code, message);
        }
    }
}
