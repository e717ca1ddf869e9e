/*
 * Calls each TKGame entry point with the JSON it reads: onEvent takes map either as an object or
 * as a string, and also accepts an empty object. Then each of nine entry points is called by
 * reflection with "{}" and must throw JSONException. Reflection wraps that in
 * InvocationTargetException, while fail's AssertionError is not caught.
 */
package com.telderia.tank;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TKGameTest {

    @Test
    public void entryPointsReadTheJsonOfTheirCommentsAndThrowOnAMissingKey() throws Exception {
        TKGame.onEvent("{\"event\":\"win\",\"map\":{\"n\":3}}");
        TKGame.onEvent("{\"event\":\"win\",\"map\":\"{\\\"n\\\":3}\"}");
        TKGame.onEvent("{}");
        TKGame.setAccount("{\"account\":\"a1\"}");
        TKGame.setLevel("{\"level\":3}");
        TKGame.setAccountName("{\"account\":\"Ace\"}");
        TKGame.onReward("{\"amount\":100,\"origin\":\"quest\"}");
        TKGame.onPurchase("{\"item\":\"tank\",\"count\":10,\"price\":100}");
        TKGame.onUse("{\"item\":\"tank\",\"count\":10}");
        TKGame.onBegin("{\"stage\":\"s1\"}");
        TKGame.onCompleted("{\"stage\":\"s1\"}");
        TKGame.onFailed("{\"stage\":\"s1\",\"failInfo\":\"just because\"}");
        TKGame.onChargeRequest("{\"orderId\":\"cc00011a\",\"iapId\":\"VIP1\",\"currencyAmount\":1.99,"
                + "\"currencyType\":\"usd\",\"virtualCurrencyAmount\":\"10\",\"paymentType\":\"Alipay\"}");
        TKGame.onChargeSuccess("{\"orderId\":\"cc00011a\"}");

        String[] reading = {"setAccount", "onReward", "onPurchase", "onUse", "onBegin", "onCompleted",
                "onFailed", "onChargeRequest", "onChargeSuccess"};
        for (int i = 0; i < reading.length; i++) {
            try {
                // The method is static, so the target passed to invoke is null.
                TKGame.class.getMethod(reading[i], String.class).invoke(null, "{}");
                fail(reading[i]);
            } catch (InvocationTargetException e) {
                assertTrue(reading[i], e.getCause() instanceof JSONException);
            }
        }
    }
}
