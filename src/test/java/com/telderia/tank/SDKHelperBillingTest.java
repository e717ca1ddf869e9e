/*
 * Covers the billing path: product prices reaching Lua, buying through SDKHelper.pay and
 * WeldeNo.onlinePay, the store's purchase result, server order and verify requests, consuming,
 * retry dialogs, and a purchase left over from an earlier run. setUp clears SDKHelper's static
 * product list and gives the server two product ids. The store needs a product added before it can
 * be priced or bought. PlayStoreInstaller.deliverBuyResult hands a pending buy back to Main, and
 * onlinePay results are collected in paid.
 */
package com.telderia.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.weldeno.api.PayCallBack;
import com.weldeno.api.WeldeNo;
import com.weldeno.moduel.billing.PlayStoreInstaller;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.util.ResourceUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SDKHelperBillingTest {
    /**
     * A pay request for gem_60. One test removes iapId to check that no order is made without it.
     */
    private static final String PAY = "{\"uid\":\"77\",\"serverid\":\"5\",\"rechargeId\":\"r1\",\"notifyUrl\":\"n\","
            + "\"amount\":\"0.99\",\"coin\":\"60\",\"iapId\":\"1\",\"currencyType\":\"USD\",\"paymentType\":\"gp\","
            + "\"productName\":\"60 Gems\",\"goodsCount\":\"60\",\"productId\":\"gem_60\",\"priceAmount\":\"990000\"}";
    private GameHarness harness;
    private Main main;
    /**
     * onlinePay results build up here; tests compare the whole string, so it is cleared before a
     * second paid check.
     */
    private final StringBuffer paid = new StringBuffer();
    private final PayCallBack payCallBack = new PayCallBack() {
        @Override
        public void success(String orderId) {
            paid.append("success " + orderId);
        }

        @Override
        public void failed(String msg) {
            paid.append("failed " + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        harness = new GameHarness();
        // productList is a private static field, set to null by reflection so that prices from an
        // earlier test do not carry over.
        Field products = SDKHelper.class.getDeclaredField("productList");
        products.setAccessible(true);
        products.set(null, null);
        harness.server.setProducts("gem_60", "gem_300");
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    /**
     * Billing is treated as ready once Lua has its login and a receiver for PURCHASES_UPDATED is
     * registered.
     */
    private void loginUntilBillingReady() throws Exception {
        SDKHelper.login(1);
        assertTrue(harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return harness.printed("Lua <- doSdkLoginCallback(") && shadowOf(harness.app)
                        .hasReceiverForIntent(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
            }
        }, 30000));
    }

    /**
     * gemOwned false means gem_60 has been consumed, or was never owned.
     */
    private boolean waitUntil(final String printed, final boolean gemOwned) throws Exception {
        return harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return harness.printed(printed) && harness.store.isOwned("gem_60") == gemOwned;
            }
        }, 15000);
    }

    /**
     * The result is not checked; if no buy becomes pending, the later delivery assertions fail
     * instead.
     */
    private void awaitBuy() throws Exception {
        harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return harness.store.isBuyPending();
            }
        }, 15000);
    }

    private CHAlertDialog verifyDialog() throws Exception {
        harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof CHAlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        }, 15000);
        return (CHAlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(CHAlertDialog dialog, String name) {
        dialog.findViewById(ResourceUtils.getViewId(harness.app, name)).performClick();
    }

    @Test
    public void setupAfterLoginReadiesBillingAndPricesReachLua() throws Exception {
        main = harness.launch();
        SDKHelper.getRechargeProducts(1);
        // Before login the callback is answered at once with an empty string.
        assertTrue(harness.printed("Lua <- function 1: \"\""));

        loginUntilBillingReady();

        SDKHelper.getPayInfo();
        // The store has no product yet, so the price fetch reports empty data and Lua still gets
        // "".
        assertTrue(waitUntil("msg==========Price Data is Empty", false));
        SDKHelper.getRechargeProducts(2);
        assertTrue(harness.printed("Lua <- function 2: \"\""));

        harness.store.addProduct("gem_60", "60 Gems", "$0.99", "USD", 990000L);
        SDKHelper.getPayInfo();
        assertTrue(waitUntil("productList===", false));
        SDKHelper.getRechargeProducts(3);
        assertTrue(harness.printed("Lua <- function 3: \"[{\"productId\":\"gem_60\",\"price\":\"$0.99\","
                + "\"currency\":\"USD\",\"priceAmount\":990000}]\""));
    }

    @Test
    public void withoutAStoreBillingIsNotReadyAndPricesAndPayAnswerNotSupported() throws Exception {
        shadowOf(harness.app.getPackageManager()).removeService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"));
        main = harness.launch();
        SDKHelper.login(1);
        assertTrue(harness.waitForPrinted("Lua <- doSdkLoginCallback(", 30000));
        String notSupported = ResourceUtils.getString(main, "ch_gp_not_support");
        // With the billing service removed, setup never registers the purchase receiver.
        assertFalse(shadowOf(harness.app).hasReceiverForIntent(new Intent("com.android.vending.billing.PURCHASES_UPDATED")));

        SDKHelper.getPayInfo();
        assertTrue(harness.printed("msg==========" + notSupported));
        WeldeNo.onlinePay(main, "gem_60", "c1", 1, "60 Gems", "d", "e", 990000L, payCallBack);
        // Checked straight after the call, with no wait: the failure comes back synchronously, and
        // no order request reaches the server.
        assertEquals("failed " + notSupported, paid.toString());
        assertNull(harness.server.lastRequest("pay/orderInfo"));
    }

    @Test
    public void payOrdersBuysVerifiesReportsAndConsumes() throws Exception {
        harness.store.addProduct("gem_60", "60 Gems", "$0.99", "USD", 990000L);
        main = harness.launch();
        loginUntilBillingReady();

        SDKHelper.pay(PAY.replace("\"iapId\":\"1\",", ""), 1);
        // Without iapId no buy is delivered within 500 ms.
        assertFalse(PlayStoreInstaller.deliverBuyResult(main, harness.store, 500));
        assertNull(harness.server.lastRequest("pay/orderInfo"));

        harness.store.setNextBuyPaid(true);
        SDKHelper.pay(PAY, 1);
        assertTrue(PlayStoreInstaller.deliverBuyResult(main, harness.store, 15000));
        assertTrue(waitUntil("AppsFlyer event purchase", false));
        Map<String, String> order = harness.server.lastRequest("pay/orderInfo");
        assertEquals("gem_60", order.get("pi"));
        // The order id starts with PAY's serverid 5 and uid 77, in that order; gm and gp match
        // coin 60 and priceAmount 990000.
        assertTrue(order.get("co").startsWith("5_77_"));
        assertEquals("60", order.get("gm"));
        assertEquals("990000", order.get("gp"));
        JSONObject purchase = new JSONArray(harness.server.lastRequest("pay/verifyOrder").get("oi"))
                .getJSONObject(0).getJSONObject("data");
        assertTrue(purchase.getString("developerPayload").startsWith("SO"));
        assertTrue(harness.printed("af_content_type=gem_60"));

        // canceled, the store's unpaid default
        WeldeNo.onlinePay(main, "gem_60", "c2", 1, "60 Gems", "d", "e", 990000L, payCallBack);
        assertTrue(PlayStoreInstaller.deliverBuyResult(main, harness.store, 15000));
        // paid holds only this result, because SDKHelper.pay above does not report through
        // payCallBack.
        assertEquals("failed User canceled", paid.toString());
        assertFalse(harness.store.isOwned("gem_60"));
    }

    @Test
    public void verifyFailureAsksToRetryAndAnOwnedPurchaseIsSettledBeforeBuyingAgain() throws Exception {
        harness.store.addProduct("gem_60", "60 Gems", "$0.99", "USD", 990000L);
        main = harness.launch();
        loginUntilBillingReady();
        harness.store.setNextBuyPaid(true);
        WeldeNo.onlinePay(main, "gem_60", "c1", 1, "60 Gems", "d", "e", 990000L, payCallBack);
        awaitBuy();
        // the pay server does not answer the verification (no such path)
        System.setProperty("ch.pay.url", harness.server.baseUrl() + "down/");
        assertTrue(PlayStoreInstaller.deliverBuyResult(main, harness.store, 15000));
        CHAlertDialog dialog = verifyDialog();
        assertEquals("Payment Verification", ((TextView) dialog.findViewById(
                ResourceUtils.getViewId(harness.app, "ch_dialog_title"))).getText().toString());
        click(dialog, "ch_dialog_alert_ok");
        CHAlertDialog again = verifyDialog();
        assertTrue(again != dialog && !dialog.isShowing());
        click(again, "ch_dialog_alert_cancel");
        assertTrue(paid.toString().startsWith("failed "));
        // After cancel the purchase is not consumed and stays owned.
        assertTrue(harness.store.isOwned("gem_60"));

        // the next buy meets "already owned": the old purchase is verified and consumed, then bought again
        System.setProperty("ch.pay.url", harness.server.baseUrl());
        paid.setLength(0);
        harness.store.setNextBuyPaid(true);
        WeldeNo.onlinePay(main, "gem_60", "c2", 1, "60 Gems", "d", "e", 990000L, payCallBack);
        assertTrue(PlayStoreInstaller.deliverBuyResult(main, harness.store, 15000));
        assertTrue(waitUntil("AppsFlyer event purchase", false));
        assertTrue(paid.toString().startsWith("success "));
    }

    @Test
    public void aPurchasePendingAtSetupIsVerifiedAndConsumedInTheBackground() throws Exception {
        harness.store.addProduct("gem_60", "60 Gems", "$0.99", "USD", 990000L);
        main = harness.launch();
        loginUntilBillingReady();
        harness.store.setNextBuyPaid(true);
        SDKHelper.pay(PAY, 1);
        awaitBuy();
        // paid in the store, but the game ends before the result comes back
        harness.store.buyResult();
        GameHarness.resetSdk();

        main = harness.launch();
        loginUntilBillingReady();
        assertTrue(waitUntil("SdkServer pay/verifyOrder", false));
        // The leftover purchase is verified and consumed without showing an alert.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CHAlertDialog);
    }
}
