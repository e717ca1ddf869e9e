/*
 * Converts the order-info response map into the two-element list the caller expects. A response
 * without an order number is turned into a failure.
 */
package com.weldeno.moduel.pay;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.weldeno.request.ResultCallback;

class OrderInfoCallback implements ResultCallback<Map<String, String>> {
    private final ResultCallback callback;

    OrderInfoCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Map<String, String> data) {
        // 成功：data 包含 sdk_orderno、money 字段
        if (data != null) {
            String sdk_orderno = data.get("sdk_orderno");
            String money = data.get("money");
            // For example, {sdk_orderno:"A1", money:""} yields ["A1","1"], because an empty money
            // falls back to "1". A null map or an empty sdk_orderno falls through to the failure
            // below.
            if (!TextUtils.isEmpty(sdk_orderno)) {
                if (callback != null) {
                    List<String> result = new ArrayList<String>();
                    result.add(sdk_orderno);
                    result.add(TextUtils.isEmpty(money) ? "1" : money);
                    callback.onSuccess(result);
                }
                // This returns even when there is no callback, so a valid response never reports a
                // failure.
                return;
            }
        }
        // 无 sdk_orderno，视为异常
        onFailure(0, "Unknown response error(1005)");
    }

    @Override
    public void onFailure(int code, String message) {
        if (callback != null) {
            callback.onFailure(code, message);
        }
    }
}
