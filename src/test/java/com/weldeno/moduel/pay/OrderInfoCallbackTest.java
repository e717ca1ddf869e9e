/*
 * Feeds server answers to OrderInfoCallback and records what it passes on. A valid answer becomes
 * a two-element list of order number and money, a bad or null answer becomes a code 0 failure with
 * error 1005, and a server failure passes through unchanged.
 */
package com.weldeno.moduel.pay;

import static org.junit.Assert.assertEquals;

import com.weldeno.request.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoCallbackTest {
    private final List<String> answers = new ArrayList<>();
    private final OrderInfoCallback callback = new OrderInfoCallback(new ResultCallback<List<String>>() {
        @Override
        public void onSuccess(List<String> result) {
            answers.add(result.toString());
        }

        @Override
        public void onFailure(int code, String msg) {
            answers.add(code + " " + msg);
        }
    });

    private Map<String, String> data(String orderNo, String money) {
        Map<String, String> map = new HashMap<>();
        map.put("sdk_orderno", orderNo);
        map.put("money", money);
        return map;
    }

    @Test
    public void theAnswerBecomesOrderNumberAndMoneyOrAFailure() {
        // An empty money value is sent on as "1", while an empty order number or a null map fails.
        callback.onSuccess(data("SO1", "990000"));
        callback.onSuccess(data("SO2", ""));
        callback.onSuccess(data("", "990000"));
        callback.onSuccess(null);
        callback.onFailure(402, "unknown product");
        assertEquals(Arrays.asList("[SO1, 990000]", "[SO2, 1]", "0 Unknown response error(1005)",
                "0 Unknown response error(1005)", "402 unknown product"), answers);
        // Checks that a callback built with null finishes without an exception.
        new OrderInfoCallback(null).onSuccess(data("SO3", "1"));
    }
}
