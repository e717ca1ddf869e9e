/*
 * Checks PriceManager's static price state under Robolectric. While a query is loading, only the
 * latest waiting caller gets an answer, and only once; prices already loaded are answered at once.
 * Product ids come from a JSON array, and reset clears the ids, the prices, the loading flag and
 * any waiting caller. Billing and the manager are torn down before each test, because their state
 * is static and would otherwise leak between tests.
 */
package com.weldeno.moduel.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.weldeno.api.PriceCallBack;
import com.weldeno.api.PriceInfo;
import com.weldeno.moduel.billing.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceManagerTest {
    private final List<String> answers = new ArrayList<>();
    private Activity activity;

    /**
     * Records only the first price of a success, or the failure message, under the caller's name.
     */
    private PriceCallBack caller(final String name) {
        return new PriceCallBack() {
            @Override
            public void success(List<PriceInfo> list) {
                PriceInfo info = list.get(0);
                answers.add(name + " " + info.productId + " " + info.price + " " + info.priceCurrencyCode + " " + info.priceAmount);
            }

            @Override
            public void failed(String msg) {
                answers.add(name + " failed " + msg);
            }
        };
    }

    @Before
    public void setUp() {
        PlayBilling.destroy();
        PriceManager.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aQueryAnswersOnlyTheLatestCallerOnceAndLoadedPricesAnswerAtOnce() throws Exception {
        PriceManager.setLoading(true);
        PriceManager.requestPrices(activity, caller("empty"));
        // An empty price list fails the waiting caller with "Price Data is Empty".
        PriceManager.setSkuDetails(new ArrayList<SkuDetails>());
        PriceManager.setLoading(true);
        PriceManager.requestPrices(activity, caller("first"));
        // This replaces "first", so only "second" gets the prices.
        PriceManager.requestPrices(activity, caller("second"));
        PriceManager.setSkuDetails(new ArrayList<>(Arrays.asList(new SkuDetails("{\"productId\":\"gem_60\","
                + "\"price\":\"$0.99\",\"price_currency_code\":\"USD\",\"price_amount_micros\":990000}"))));
        // The waiting caller was already answered, so a late failure reaches no one.
        PriceManager.notifyFailure("late");
        // Prices are loaded and no query runs, so "third" is answered at once.
        PriceManager.requestPrices(activity, caller("third"));
        assertEquals(Arrays.asList("empty failed Price Data is Empty", "second gem_60 $0.99 USD 990000",
                "third gem_60 $0.99 USD 990000"), answers);
    }

    @Test
    public void productIdsComeFromTheLoginAnswerAndResetForgetsEverything() throws Exception {
        PriceManager.setProductIds("[\"gem_60\",\"gem_300\"]");
        // An empty string leaves the earlier list unchanged.
        PriceManager.setProductIds("");
        assertEquals(Arrays.asList("gem_60", "gem_300"), PriceManager.getProductIds());
        PriceManager.setSkuDetails(new ArrayList<>(Arrays.asList(new SkuDetails("{\"productId\":\"gem_60\"}"))));
        PriceManager.setLoading(true);

        PriceManager.reset();
        assertNull(PriceManager.getProductIds());
        // no prices and no query running: asks billing, which is not set up
        PriceManager.requestPrices(activity, caller("after"));
        PriceManager.setLoading(true);
        PriceManager.requestPrices(activity, caller("dropped"));
        // Reset drops the waiting caller, so the late failure reaches no one.
        PriceManager.reset();
        PriceManager.notifyFailure("late");
        assertEquals(Arrays.asList("after failed Google Play billing is not supported on this device"), answers);

        // A value that is not a JSON array leaves the ids null.
        PriceManager.setProductIds("gem_60");
        assertNull(PriceManager.getProductIds());
    }
}
