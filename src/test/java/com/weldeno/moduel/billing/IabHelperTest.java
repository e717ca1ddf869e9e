/*
 * Exercises IabHelper's rule that only one operation runs at a time, and how it turns store
 * answers and buy-screen results into IabResult codes. PlayStoreInstaller installs a store service
 * with one product, gem_60. Each callback appends a short entry to results, and await idles the
 * main looper until enough entries exist, so each test checks the whole sequence at its end. setUp
 * runs startSetup and waits for it, so every sequence begins with "setup 0".
 */
package com.weldeno.moduel.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    private final List<String> results = new ArrayList<>();
    private PlayStoreStandIn store;
    private Activity activity;
    private IabHelper helper;

    private final PurchaseCallback bought = new PurchaseCallback() {
        @Override
        public void onPurchaseUpdated(IabResult result, PurchaseData purchase) {
            // An entry is the response code, followed by the SKU when a purchase came back.
            results.add(result.getResponse() + (purchase == null ? "" : " " + purchase.getSku()));
        }
    };
    private final ProductQueryCallback loaded = new ProductQueryCallback() {
        @Override
        public void onProductsLoaded(IabResult result, ProductCatalog catalog) {
            results.add(result.getResponse() + " " + catalog.getSkuDetailsList().size());
        }
    };

    @Before
    public void setUp() throws Exception {
        store = PlayStoreInstaller.install(RuntimeEnvironment.getApplication());
        store.addProduct("gem_60", "60 Gems", "$0.99", "USD", 990000L);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new IabHelper(activity);
        helper.startSetup(new BillingSetupCallback() {
            @Override
            public void onSetupFinished(IabResult result) {
                results.add("setup " + result.getResponse());
            }
        });
        await(1);
    }

    /**
     * Polls for up to ten seconds and returns quietly on timeout, so a missing callback only shows
     * up in the final list assertion.
     */
    private void await(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (results.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void buy(String sku) throws Exception {
        helper.launchPurchaseFlow(activity, sku, 10001, bought, "payload");
    }

    /**
     * Starts a buy of gem_60, hands back resultCode and data as the closing buy screen would, and
     * waits for that buy's one entry.
     */
    private void answer(int resultCode, Intent data) throws Exception {
        buy("gem_60");
        helper.handleActivityResult(10001, resultCode, data);
        await(results.size() + 1);
    }

    @Test
    public void onlyOneOperationRunsAtATime() throws Exception {
        // While the inventory query runs, both a buy and a consume must be refused with
        // IabAsyncInProgressException.
        helper.queryInventoryAsync(Arrays.asList("gem_60"), loaded);
        try {
            buy("gem_60");
            fail();
        } catch (IabHelper.IabAsyncInProgressException expected) {
        }
        try {
            helper.consumeAsync(new ArrayList<PurchaseData>(), (ConsumeMultiCallback) null);
            fail();
        } catch (IabHelper.IabAsyncInProgressException expected) {
        }
        await(2);
        // a buy that the store refuses at once ends its operation too
        buy("gem_unknown");
        await(3);
        // A null SKU list still completes, with no details, giving "0 0".
        helper.queryInventoryAsync(null, loaded);
        await(4);
        assertEquals(Arrays.asList("setup 0", "0 1", "4", "0 0"), results);
    }

    @Test
    public void storeAnswersAndBuyResultsMapToResults() throws Exception {
        buy("gem_60");
        // Request code 10002 is not the buy's 10001, so the result is ignored, false is returned
        // and the buy stays open.
        assertFalse(helper.handleActivityResult(10002, Activity.RESULT_OK, new Intent()));
        helper.handleActivityResult(10001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        await(2);
        // Traced against the final list: null data gives -1002, a long code 6 gives 6, code 0
        // without purchase data gives -1002, and RESULT_FIRST_USER gives -1006.
        answer(Activity.RESULT_OK, null);
        answer(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6L));
        answer(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
        answer(Activity.RESULT_FIRST_USER, new Intent());
        store.setNextBuyPaid(true);
        buy("gem_60");
        helper.handleActivityResult(10001, store.buyResultCode(), store.buyResult());
        await(7);
        // gem_60 was bought and not consumed, so the store refuses a second buy with 7.
        buy("gem_60");
        await(8);
        assertEquals(Arrays.asList("setup 0", "1", "-1002", "6", "-1002", "-1006", "0 gem_60", "7"), results);
        assertEquals("Item Already Owned", new IabResult(7, null).getMessage());
    }
}
