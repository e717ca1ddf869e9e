/*
 * Wraps the billing helper as a single static instance tied to one activity: init builds it and
 * starts asynchronous setup, and after successful setup it is marked ready, listens for
 * purchase-update broadcasts and checks the inventory in the background. A user purchase runs
 * startPurchase, requestOrder for a server order and payload, launchPurchaseFlow, and
 * verifyPayload against the server, then AppsFlyer reporting, the success callback and
 * consumption. Background inventory queries verify and consume leftover purchases and hand product
 * details to PriceManager. Billing callbacks recheck isUnavailable because destroy can null the
 * activity and helper while work is pending, and the static entry points answer with a
 * not-supported message until setup has marked the instance ready.
 */
package com.weldeno.moduel.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;

import com.weldeno.api.PayCallBack;
import com.weldeno.moduel.analytics.AppsFlyerTracker;
import com.weldeno.moduel.billing.BillingSetupCallback;
import com.weldeno.moduel.billing.BroadcastListener;
import com.weldeno.moduel.billing.ConsumeCallback;
import com.weldeno.moduel.billing.ConsumeMultiCallback;
import com.weldeno.moduel.billing.IabBroadcastReceiver;
import com.weldeno.moduel.billing.IabHelper;
import com.weldeno.moduel.billing.IabResult;
import com.weldeno.moduel.billing.ProductCatalog;
import com.weldeno.moduel.billing.ProductQueryCallback;
import com.weldeno.moduel.billing.PurchaseCallback;
import com.weldeno.moduel.billing.PurchaseData;
import com.weldeno.request.ResultCallback;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.ui.widget.ToastHelper;
import com.weldeno.util.Logger;
import com.weldeno.util.NetworkUtil;
import com.weldeno.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 谷歌支付API调用
 * 1，初始化 IabHelper，初始化成功后注册一个广播到 IabBroadcastReceiver
 * 2，查询商品库存回调
 * 3，验证订单
 * 4，消费订单
 */
public class PlayBilling {

    static final String TAG = PlayBilling.class.getSimpleName();

    private static PlayBilling instance;

    /**
     * Setup finishes asynchronously; until its callback succeeds, isReady stays false. A failed
     * setup leaves the instance unready for good, since only init creates a new one.
     */
    private PlayBilling(Activity activity) {
        this.activity = activity;
        Logger.info(TAG, "startSetup");
        billingHelper = new IabHelper(activity);
        billingHelper.setDebugLogging(true);
        billingHelper.startSetup(new BillingSetupCallback() {
            @Override
            public void onSetupFinished(IabResult result) {
                Logger.info(TAG, "SetupFinished:" + result.isSuccess());
                // Also checks availability, so a setup that completes after destroy, or after the
                // activity started finishing, does not register a receiver on a dead activity.
                if (result.isSuccess() && !isUnavailable()) {
                    isReady = true;
                    registerPurchaseReceiver();
                    // 直接查询库存并验证订单
                    queryInventory(false, null);
                }
            }
        });
    }

    private IabHelper billingHelper;

    // 交易更新广播.监听商品交易的更新，然后查询这笔交易。
    private IabBroadcastReceiver billingReceiver;

    /**
     * The receiver is kept in a field so dispose can unregister it; each purchases-updated
     * broadcast triggers a silent inventory query. A registration failure is only logged, and the
     * instance stays ready without broadcast updates.
     */
    final void registerPurchaseReceiver() {
        billingReceiver = new IabBroadcastReceiver(new BroadcastListener() {
            @Override
            public void onPurchasesUpdated() {
                if (!isUnavailable())
                    queryInventory(false, null);
            }
        });
        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        try {
            activity.registerReceiver(billingReceiver, broadcastFilter);
        } catch (Exception e) {
            Logger.error(TAG, "registerReceiver:" + e.getMessage());
        }

    }

    // 查询库存(1,查询商品价格回调；2,查询未完成的订单)
    private void queryInventory(final boolean byUser, final OrderParams orderParams) {
        // byUser true means the query is part of a purchase the user started: it shows and hides
        // the loading dialog, reports failures through payCallBack, and passes orderParams on so
        // the product can be bought again. The only caller that passes true is the purchase-flow
        // result with response 7, which always supplies orderParams, while every false call passes
        // null.
        Logger.info(TAG, "queryInventoryAsync byUser:" + byUser);
        if (byUser) {
            LoadingDialog.showLoading(activity);
        }
        try {
            // Marks a price load in flight so PriceManager.requestPrices waits instead of starting
            // another; it is cleared when setSkuDetails or notifyFailure resolves the price
            // callback.
            PriceManager.setLoading(true);
            billingHelper.queryInventoryAsync(PriceManager.getProductIds(),
                    new ProductQueryCallback() {
                        @Override
                        public void onProductsLoaded(IabResult result,
                                                     ProductCatalog productCatalog) {
                            Logger.info(TAG, "queryInventoryAsync finished, result:" + result + ",byUser:" + byUser);
                            if (isUnavailable())
                                return;
                            if (byUser) {
                                LoadingDialog.hideLoading();
                            }
                            // A failed query fails both the purchase callback, when user-driven,
                            // and any waiting price callback.
                            if (result.isFailure()) {
                                if (byUser)
                                    notifyFailed("Query Error:" + result.getMessage());
                                PriceManager.notifyFailure(result.getMessage());
                                return;
                            }
                            List<PurchaseData> purchases = productCatalog.getPurchases();
                            if (purchases != null && purchases.size() > 0) {// 有 预支付订单
                                Logger.info(TAG, "queryInventoryAsync has item, byUser:" + byUser);
                                verifyPayloads(purchases, byUser, orderParams);
                            } else {
                                Logger.info(TAG, "queryInventoryAsync has no item, byUser:" + byUser);
                                if (byUser) {
                                    // In the user-driven case, an empty purchase list means
                                    // nothing can be consumed to retry the purchase, so it ends as
                                    // a failure.
                                    notifyFailed("Query Error (120)");
                                }
                            }
                            // Runs after verification has only been started, so prices are
                            // published without waiting for it; an empty or null detail list is
                            // reported to the price callback as a failure.
                            PriceManager.setSkuDetails(productCatalog.getSkuDetailsList());
                        }
                    });
        } catch (IabHelper.IabAsyncInProgressException e) {
            PriceManager.notifyFailure(e.getMessage());
            Logger.error(TAG, "queryInventoryAsync ex:" + e.getMessage());
            if (isUnavailable())
                return;
            if (byUser) {
                LoadingDialog.hideLoading();
                notifyFailed("Query Error:" + e.getMessage());
            }
        }
    }

    // 校验订单. 校验后可以选择 消费或者不消费
    private void verifyPayloads(final List<PurchaseData> purchases, final boolean byUser, final OrderParams orderParams) {
        Logger.info(TAG, "verifyDeveloperPayloads , byUser:" + byUser);
        if (byUser) {
            LoadingDialog.showLoading(activity);
        }
        // The server's JSON result is not inspected here; any success moves on to consuming all
        // the given purchases. A failure outside a user purchase is dropped silently and the
        // purchases stay unconsumed, while a user purchase gets a retry dialog that reruns this
        // same verification.
        OrderApi.verifyOrder(purchases, new ResultCallback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result) {
                Logger.info(TAG, "verifyDeveloperPayloads success, byUser:" + byUser);
                if (byUser) {
                    LoadingDialog.hideLoading();
                }
                consumePurchases(purchases, byUser, orderParams);
            }

            @Override
            public void onError(int code, String error) {
                Logger.info(TAG, "verifyDeveloperPayloads failed, error:" + error + ",byUser:" + byUser);
                if (byUser) {
                    LoadingDialog.hideLoading();
                    showVerifyDialog(error, new Runnable() {
                        @Override
                        public void run() {
                            verifyPayloads(purchases, byUser, orderParams);
                        }
                    });
                }
            }
        });

    }

    /**
     * Consumes all given purchases in one call; in the background case the callback returns right
     * after logging. In the user case it looks for the entry whose SKU matches the ordered product
     * and retries the purchase only if that entry was consumed; for purchases [A, B] and an order
     * for B, index 1 of both lists decides. If the product is not among them, the failure message
     * carries 121.
     */
    final void consumePurchases(final List<PurchaseData> purchases, final boolean byUser, final OrderParams orderParams) {
        Logger.info(TAG, "consumePurchases , byUser:" + byUser);
        if (byUser) {
            LoadingDialog.showLoading(activity);
        }
        try {
            billingHelper.consumeAsync(purchases, new ConsumeMultiCallback() {
                @Override
                public void onConsumeMultiFinished(List<PurchaseData> inventory, List<IabResult> result) {
                    // purchases 和result一一对应
                    Logger.info(TAG, "consumePurchases onConsumeMultiFinished, byUser:" + byUser);
                    if (isUnavailable() || !byUser)
                        return;
                    LoadingDialog.hideLoading();
                    for (int i = 0; i < inventory.size(); i++) {
                        PurchaseData pData = inventory.get(i);
                        if (orderParams.productId.equals(pData.getSku())) {// 重新购买
                            IabResult iabResult = result.get(i);
                            if (isUnavailable())
                                return;
                            if (iabResult.isSuccess()) {
                                Logger.info(TAG, "consumePurchases onConsumeMultiFinished, go to purchase");
                                launchPurchaseFlow(orderParams, true);
                            } else {
                                Logger.info(TAG, "consumePurchases onConsumeMultiFinished, not go to purchase, error:" + iabResult.getMessage());
                                notifyFailed("Consume Error:" + iabResult.getMessage());
                            }
                            return;
                        }
                    }
                    notifyFailed("Consume Error (121)");
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            Logger.error(TAG, "verifyDeveloperPayloads error:" + e.getMessage());
            if (byUser) {
                LoadingDialog.hideLoading();
                notifyFailed("Consume Error:" + e.getMessage());
            }
        }
    }

    private Activity activity;

    PayCallBack payCallBack;

    boolean isReady;

    // 请求订单
    private void requestOrder(final OrderParams orderParams, PayCallBack payCallBack) {
        Logger.info(TAG, "getOrder");
        // Stored on the singleton so later steps, including notifyFailed and verification success,
        // reach the caller; starting another purchase replaces it.
        this.payCallBack = payCallBack;
        LoadingDialog.showLoading(activity);
        OrderApi.requestOrderInfo(1, orderParams, new ResultCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> result) {
                Logger.info(TAG, "getOrder success");
                LoadingDialog.hideLoading();
                // The order call is expected to return the payload at index 0 and the server order
                // number at index 1; both are stored on orderParams for the purchase flow and the
                // AppsFlyer report.
                String payload = result.get(0);
                String orderId = result.get(1);
                orderParams.payload = payload;
                orderParams.orderNo = orderId;
                launchPurchaseFlow(orderParams, false);
            }

            @Override
            public void onError(int code, String error) {
                Logger.info(TAG, "getOrder error:" + error);
                LoadingDialog.hideLoading();
                ToastHelper.show(activity, error);
                notifyFailed(error);
            }
        });
    }

    // 购买(1=调用GooglePlay支付接口，2：购买成功，验证payload; 验证payload成功后，消费订单)
    private void launchPurchaseFlow(final OrderParams orderParams, boolean byUser) {
        // byUser here is only logged; the helper gets the product id, request code 10001 and the
        // server payload, and handleActivityResult forwards the activity result back to it.
        Logger.info(TAG, "purchaseFlow, retry:" + byUser);
        if (isUnavailable()) {
            return;
        }
        try {
            billingHelper.launchPurchaseFlow(activity, orderParams.productId, 10001,
                    new PurchaseCallback() {
                        @Override
                        public void onPurchaseUpdated(IabResult result, PurchaseData purchase) {
                            Logger.info(TAG, "purchaseFlow finished: " + result + ", purchase: " + purchase);
                            if (isUnavailable()) {
                                return;
                            }
                            if (result.isFailure()) {
                                // Response 7 starts a user-driven inventory query with the same
                                // orderParams, which can verify and consume held purchases and
                                // relaunch this flow once the ordered product is consumed.
                                if (result.getResponse() == 7) {
                                    queryInventory(true, orderParams);
                                } else {
                                    notifyFailed(result.getMessage());
                                }
                            } else {
                                verifyPayload(purchase, orderParams);
                            }
                        }
                    }, orderParams.payload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            notifyFailed("Purchase Error:" + e.getMessage());
            Logger.error(TAG, "purchaseFlow ex:" + e.getMessage());
        }
    }

    // 验证订单(验证此订单，并消费此订单(1:验证订单 2，验证成功消费商品))
    private void verifyPayload(final PurchaseData purchase, final OrderParams orderParams) {
        // Verifies just the new purchase on the server. On success the caller gets the purchase
        // token before consumption even starts, and the consumption outcome is not reported back;
        // on failure the retry dialog reruns this verification or, on cancel, reports failure.
        Logger.info(TAG, "verifyDeveloperPayload");
        LoadingDialog.showLoading(activity);
        List<PurchaseData> purchases = new ArrayList<>();
        purchases.add(purchase);
        OrderApi.verifyOrder(purchases, new ResultCallback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result) {
                Logger.info(TAG, "verifyDeveloperPayload success");
                LoadingDialog.hideLoading();
                reportToAppsFlyer(purchase, String.valueOf(orderParams.orderNo), result);
                if (payCallBack != null) {
                    payCallBack.success(purchase.getPurchaseToken());
                }
                consumePurchase(purchase);
            }

            @Override
            public void onError(int code, String error) {
                Logger.info(TAG, "verifyDeveloperPayload failed:" + error);
                LoadingDialog.hideLoading();
                showVerifyDialog(error, new Runnable() {
                    @Override
                    public void run() {
                        verifyPayload(purchase, orderParams);
                    }
                });
            }
        });
    }

    // appsflyer统计
    private void reportToAppsFlyer(PurchaseData purchase, String orderNo, JSONArray result) {
        Logger.info(TAG, "appsflyerPurchase...");
        if (result != null) {
            // Each entry with status 1 tracks the same purchase once, so two such entries track it
            // twice; an entry that cannot be read as an object is skipped.
            for (int i = 0; i < result.length(); i++) {
                try {
                    JSONObject orderResult = result.getJSONObject(i);
                    if (orderResult != null && orderResult.optInt("status") == 1) {
                        Logger.info(TAG, "appsflyerPurchase success");
                        AppsFlyerTracker.trackPurchase(activity, purchase.getSku(), orderNo,
                                purchase.getOrderId(), purchase.getPurchaseToken());
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    // 消费商品
    private void consumePurchase(final PurchaseData purchase) {
        // Consumption errors, including a busy helper, are only logged; nothing is reported to
        // payCallBack.
        Logger.info(TAG, "consume purchase:" + purchase);
        if (isUnavailable()) {
            return;
        }
        try {
            billingHelper.consumeAsync(purchase, new ConsumeCallback() {
                @Override
                public void onConsumeFinished(PurchaseData purchase, IabResult result) {
                    Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
                    if (isUnavailable()) {
                        return;
                    }
                    result.isSuccess();
                }
            });
        } catch (IabHelper.IabAsyncInProgressException ex) {
            Logger.error(TAG, "consume ex:" + ex.getMessage());
        }
    }

    private void showVerifyDialog(final String message, final Runnable verifyAction) {
        // onCancel is overridden to do nothing, so only the cancel button reports the failure.
        final CHAlertDialog alertDialog = new CHAlertDialog(activity) {
            @Override
            public void onCancel() {
            }
        };
        alertDialog.show();
        alertDialog.setTitle(ResourceUtils.getString(activity, "ch_gp_verify_dialog_title"));
        alertDialog.setContent(ResourceUtils.getString(activity, "ch_gp_verify_dialog_content") + "(" + message + ")");
        // OK dismisses and runs the retry action, which opens a new dialog if verification fails
        // again.
        alertDialog.setOkButton(ResourceUtils.getString(activity, "ch_gp_verify_dialog_ok"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (verifyAction != null) {
                    verifyAction.run();
                }
            }
        });
        alertDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                notifyFailed(message);
            }
        });
    }

    /**
     * Does nothing when no purchase has set a callback, which is the case for background queries
     * before any purchase.
     */
    private void notifyFailed(String message) {
        if (payCallBack != null) {
            payCallBack.failed(message);
        }
    }

    /**
     * True once dispose has run, because dispose nulls both the helper and the activity.
     */
    final boolean isUnavailable() {
        return activity == null || activity.isFinishing() || billingHelper == null;
    }

    /**
     * The receiver is unregistered before the helper is disposed; nulling the helper and activity
     * makes later callbacks from pending async work return early through isUnavailable.
     */
    private void dispose() {
        Logger.info(TAG, "dispose");
        try {
            if (billingReceiver != null && activity != null) {
                activity.unregisterReceiver(billingReceiver);
            }
            if (billingHelper != null) {
                billingHelper.dispose();
                billingHelper = null;
            }
        } catch (Exception e) {
            Logger.error(TAG, "dispose:" + e.getMessage());
        }
        activity = null;
    }

    /**
     * Before setup succeeds no query runs, and the waiting price callback gets the not-supported
     * string at once.
     */
    public static void queryPurchases(Activity activity) {
        if (instance != null && instance.isReady)
            instance.queryInventory(false, null);
        else
            PriceManager.notifyFailure(ResourceUtils.getString(activity, "ch_gp_not_support"));
    }

    /**
     * callBack must not be null, because the network check and the not-ready case call it
     * directly.
     */
    public static void startPurchase(Activity activity, OrderParams orderParams, PayCallBack callBack) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            callBack.failed("Network unavailable");
            ToastHelper.show(activity, "Network unavailable");
            return;
        }
        if (instance != null && instance.isReady)
            instance.requestOrder(orderParams, callBack);
        else
            callBack.failed(ResourceUtils.getString(activity, "ch_gp_not_support"));
    }

    public static void handleActivityResult(Activity activity, int request, int response, Intent data) {
        if (instance != null && instance.isReady)
            instance.billingHelper.handleActivityResult(request, response, data);
    }

    // 如果已存在。先destroy()
    public static void init(Activity activity) {
        // Destroying first unregisters the old receiver and disposes its helper, so only one
        // instance listens at a time.
        if (instance != null)
            destroy();
        instance = new PlayBilling(activity);
    }

    /**
     * Also called from LogoutRequest.clearSession; with no instance it only clears the field.
     */
    public static void destroy() {
        if (instance != null)
            instance.dispose();
        instance = null;
    }
}
