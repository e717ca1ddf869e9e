/*
 * Checks the request fields that OrderApi sends for an order and for a purchase check, read from
 * the harness server's recorded requests. The session is set up without a login, so each request
 * hits a token error and a refresh that fails. The helper waits until that refresh is printed
 * before reading the last request of the path.
 */
package com.weldeno.moduel.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telderia.tank.GameHarness;
import com.weldeno.core.SessionManager;
import com.weldeno.moduel.billing.PurchaseData;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
public class OrderApiTest {
    private GameHarness harness;

    @Before
    public void setUp() {
        harness = new GameHarness();
        // Only initialises the session; no login happens, so there is no valid token.
        SessionManager.init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    // Not logged in, each request meets a token error and a failed refresh; waiting for that refresh
    // leaves no request in flight when the server stops.
    private Map<String, String> sent(final String path, final int refreshes) throws Exception {
        harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Without limit -1 the trailing text still gives one piece more than the
                // occurrences, so this holds after at least refreshes+1 occurrences when text
                // follows the last one.
                return harness.output().split("SdkServer sdk/refreshToken").length > refreshes;
            }
        }, 10000);
        return harness.server.lastRequest(path);
    }

    @Test
    public void theOrderAndTheVerifyListCarryTheGameAndStoreFields() throws Exception {
        OrderParams order = new OrderParams();
        order.productId = "gem_60";
        order.cpOrderId = "5_77_1";
        order.payExtra = "extra";
        order.amount = 60;
        order.price = 990000L;
        OrderApi.requestOrderInfo(1, order, null);
        Map<String, String> info = sent("pay/orderInfo", 1);
        // The first argument to requestOrderInfo is sent as "pt", and the order's fields as short
        // keys.
        assertEquals(Arrays.asList("gem_60", "5_77_1", "extra", "60", "990000", "1"), Arrays.asList(
                info.get("pi"), info.get("co"), info.get("ge"), info.get("gm"), info.get("gp"), info.get("pt")));

        List<PurchaseData> purchases = Arrays.asList(
                new PurchaseData("inapp", "{\"productId\":\"gem_60\",\"developerPayload\":\"SO1\"}", "s1"),
                new PurchaseData("inapp", "{\"productId\":\"gem_300\"}", "s2"));
        OrderApi.verifyOrder(purchases, null);
        // The check sends every purchase as a JSON array, in list order.
        JSONArray oi = new JSONArray(sent("pay/verifyOrder", 2).get("oi"));
        assertEquals(2, oi.length());
        assertEquals("s1", oi.getJSONObject(0).getString("sign"));
        assertEquals("SO1", oi.getJSONObject(0).getJSONObject("data").getString("developerPayload"));
        // Each entry carries "sign" and "data" parsed from the purchase JSON, and a missing
        // payload is allowed.
        assertEquals("gem_300", oi.getJSONObject(1).getJSONObject("data").getString("productId"));
        assertTrue(oi.getJSONObject(1).getString("sign").equals("s2"));
    }
}
