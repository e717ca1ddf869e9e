/*
 * startSetup binds to the store's billing service and checks v3 support. After that,
 * queryInventoryAsync, launchPurchaseFlow with handleActivityResult, and consumeAsync may run.
 * Each is guarded by checkReady and by the single asyncOperation slot, which flagStartAsync fills
 * and flagEndAsync clears on the main thread when the result is posted. dispose unbinds and marks
 * the helper disposed; pending callbacks are then dropped, and further setup or operations throw.
 * Remote, JSON and send-intent failures are not thrown to listeners but become IabResult codes:
 * the store's own, or the negative codes declared here.
 */
package com.weldeno.moduel.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.weldeno.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Client of the Play Store's in-app billing service (API version 3). Store calls run on a
 * background thread, except getBuyIntent, which is asked on the calling thread that starts the buy
 * screen; every callback is delivered on the main looper. Only one async operation runs at a time.
 * No signing key exists in the app, so signatures are passed on unchecked.
 */
public class IabHelper {

    static final String TAG = "IabHelper";

    /**
     * Codes from the store's billing API; the negative ones below are defined by this helper for
     * failures on the app side.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_MISSING_TOKEN = -1007;

    /**
     * Passed on every store call; setup succeeds only if isBillingSupported answers OK for this
     * version.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    // The store answers at most 20 skus per getSkuDetails call.
    private static final int SKU_DETAILS_BATCH = 20;

    private final Context context;
    /**
     * Every listener call and every asyncOperation release goes through this handler, so all of
     * them run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    /**
     * Becomes true only in deliverSetup after a successful support check. disposed is never reset,
     * so a disposed helper cannot be set up again.
     */
    private boolean setupDone;
    private boolean disposed;
    /**
     * Set by a successful setup and cleared on disconnect or dispose. Operations copy it into a
     * local before starting their thread, so a disconnect mid-run does not null the reference they
     * use.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    // Name of the running async operation, or null.
    private String asyncOperation;
    /**
     * Request code and listener of the open buy screen. handleActivityResult matches results
     * against them and clears the listener, so each result is taken once.
     */
    private int purchaseRequestCode;
    private PurchaseCallback purchaseCallback;

    public IabHelper(Context context) {
        // The application context is kept, so the helper holds no activity; the activity is passed
        // to launchPurchaseFlow per purchase.
        this.context = context.getApplicationContext();
    }

    /**
     * Gates logDebug only; Logger.error calls are made regardless.
     */
    public void setDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final BillingSetupCallback listener) {
        checkNotDisposed();
        // Only a successful setup blocks a second call; after a failed one, setupDone is still
        // false and this check passes.
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        Intent bindIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bindIntent.setPackage("com.android.vending");
        // Checks that some installed service answers the bind intent before binding. With none,
        // the listener still gets BILLING_UNAVAILABLE, posted to the main thread rather than
        // called synchronously.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(bindIntent, 0);
        if (services == null || services.isEmpty()) {
            deliverSetup(listener, null, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection arriving after dispose is ignored, and no setup result is
                // delivered.
                if (disposed) {
                    return;
                }
                logDebug("Billing service connected.");
                final IInAppBillingService connected = IInAppBillingService.Stub.asInterface(binder);
                // isBillingSupported is a remote call, so it runs off the main thread, and the
                // outcome returns through deliverSetup.
                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        IabResult result;
                        try {
                            // The generated asInterface returns null for a null binder, which is
                            // reported as billing unavailable.
                            int response = connected == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                                    : connected.isBillingSupported(API_VERSION, context.getPackageName(),
                                    ITEM_TYPE_INAPP);
                            result = response == BILLING_RESPONSE_RESULT_OK
                                    ? new IabResult(response, "Setup successful.")
                                    : new IabResult(response, "Error checking for billing v3 support.");
                        } catch (RemoteException e) {
                            result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                                    "RemoteException while setting up in-app billing.");
                        }
                        deliverSetup(listener, connected, result);
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Only the service reference is dropped; setupDone stays true, so checkReady
                // throws for new operations. A later reconnection runs onServiceConnected again,
                // which re-checks support and calls the setup listener once more.
                service = null;
            }
        };
        boolean bound;
        try {
            // bindService can throw SecurityException; that is handled like a bind that returned
            // false.
            bound = context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            deliverSetup(listener, null, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Applies the setup result on the main thread. Only success stores the connected service and
     * marks setup done. The listener is told either way, unless the helper was disposed in the
     * meantime.
     */
    private void deliverSetup(final BillingSetupCallback listener, final IInAppBillingService connected,
                              final IabResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    return;
                }
                if (result.isSuccess()) {
                    service = connected;
                    setupDone = true;
                } else {
                    Logger.error(TAG, "Setup failed: " + result);
                }
                if (listener != null) {
                    listener.onSetupFinished(result);
                }
            }
        });
    }

    /**
     * Loads the owned purchases and, when skus is neither null nor empty, their details.
     */
    public void queryInventoryAsync(List<String> skus, final ProductQueryCallback listener)
            throws IabAsyncInProgressException {
        // Before setup or after dispose this throws IllegalStateException; while another operation
        // runs it throws IabAsyncInProgressException. In both cases no callback follows.
        checkReady("queryInventory");
        flagStartAsync("refresh inventory");
        // Captured now, so the worker keeps using this service even if the field is cleared
        // meanwhile.
        final IInAppBillingService store = service;
        // A copy: the caller may clear its list while the query runs.
        final List<String> skuList = skus == null ? null : new ArrayList<>(skus);
        runInBackground(new Runnable() {
            @Override
            public void run() {
                final ProductCatalog catalog = new ProductCatalog();
                IabResult result;
                try {
                    // Owned purchases are read first; if that fails, the detail query is skipped
                    // and the failing code is reported.
                    int response = queryPurchases(store, catalog);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                    } else {
                        response = querySkuDetails(store, skuList, catalog);
                        result = response == BILLING_RESPONSE_RESULT_OK
                                ? new IabResult(response, "Inventory refresh successful.")
                                : new IabResult(response, "Error refreshing inventory (querying prices of items).");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The slot is freed before the listener runs, and even when disposed, so a
                        // listener may start the next operation from inside its callback.
                        flagEndAsync();
                        if (!disposed && listener != null) {
                            // The catalog goes out only on success; on failure the listener gets
                            // null even if some pages of purchases were already added.
                            listener.onProductsLoaded(finalResult, finalResult.isSuccess() ? catalog : null);
                        }
                    }
                });
            }
        });
    }

    private int queryPurchases(IInAppBillingService store, ProductCatalog catalog)
            throws RemoteException, JSONException {
        // Purchases come in pages. Each answer may carry a continuation token, which is sent back
        // to fetch the next page until the token is null or empty.
        String continuationToken = null;
        do {
            Bundle owned = store.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP,
                    continuationToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Purchase data and signatures are paired by index, so missing or unequal-length lists
            // are rejected as a bad response.
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < dataList.size(); i++) {
                // PurchaseData parses the JSON here; a JSONException ends the whole query as
                // IABHELPER_BAD_RESPONSE.
                catalog.addPurchase(new PurchaseData(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            logDebug("Owned items: " + dataList.size() + ", continuation token: " + continuationToken);
        } while (!TextUtils.isEmpty(continuationToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(IInAppBillingService store, List<String> skus, ProductCatalog catalog)
            throws RemoteException, JSONException {
        // With no sku list only purchases are loaded. An empty list also skips the loop below, so
        // the store is not asked.
        if (skus == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        // Skus are sent in batches of SKU_DETAILS_BATCH: for 45 skus the loop sends items 0-19,
        // 20-39 and 40-44. The first failing batch ends the query with its code.
        for (int start = 0; start < skus.size(); start += SKU_DETAILS_BATCH) {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST",
                    new ArrayList<>(skus.subList(start, Math.min(start + SKU_DETAILS_BATCH, skus.size()))));
            Bundle answer = store.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = getResponseCode(answer);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> details = answer.getStringArrayList("DETAILS_LIST");
            if (details == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (String json : details) {
                catalog.addSkuDetails(new SkuDetails(json));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Starts the store's buy screen for sku; its result must be passed to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final PurchaseCallback listener, String payload)
            throws IabAsyncInProgressException {
        checkReady("launchPurchaseFlow");
        // The slot taken here stays held while the buy screen is open. It is freed only when a
        // purchase result is delivered, either on a failed launch below or from
        // handleActivityResult.
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            logDebug("Constructing buy intent for " + sku);
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku,
                    ITEM_TYPE_INAPP, payload);
            int response = getResponseCode(buyIntentBundle);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                failure = new IabResult(response, "Unable to buy item");
            } else if (pendingIntent == null) {
                failure = new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent in the store's answer");
            } else {
                // Recorded before launching, so handleActivityResult can recognise the result that
                // comes back.
                purchaseRequestCode = requestCode;
                purchaseCallback = listener;
                // The store's PendingIntent is started through the given activity, so the outcome
                // arrives in that activity's onActivityResult under requestCode.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(),
                        0, 0, 0);
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Clears a listener that may have been stored just before a failed launch, so a stray
        // result is not taken for this flow; deliverPurchase then frees the slot.
        purchaseCallback = null;
        Logger.error(TAG, "launchPurchaseFlow: " + failure);
        deliverPurchase(listener, failure, null);
    }

    /**
     * Returns whether the result belonged to the running purchase flow, which it then finishes.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or arriving when no buy screen is waiting, are not
        // handled here and return false.
        if (requestCode != purchaseRequestCode || purchaseCallback == null) {
            return false;
        }
        PurchaseCallback listener = purchaseCallback;
        // Cleared before delivering, so a second call with the same request code returns false.
        purchaseCallback = null;
        IabResult result;
        PurchaseData purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            int response = getResponseCode(data.getExtras());
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            logDebug("Purchase result: resultCode " + resultCode + ", response " + response);
            // Checks run in order: a cancel from either the activity or the store wins, then a
            // non-OK activity result, then a store error, then missing data. For example,
            // RESULT_OK with store response 1 is reported as user canceled.
            if (resultCode == Activity.RESULT_CANCELED || response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
                result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled");
            } else if (resultCode != Activity.RESULT_OK) {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            } else if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (purchaseData == null || signature == null) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
            } else {
                try {
                    purchase = new PurchaseData(ITEM_TYPE_INAPP, purchaseData, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        // Posted rather than called, so the listener runs on the main thread after this method has
        // returned true.
        deliverPurchase(listener, result, purchase);
        return true;
    }

    private void deliverPurchase(final PurchaseCallback listener, final IabResult result,
                                 final PurchaseData purchase) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Frees the slot taken by launchPurchaseFlow; this happens even when the helper
                // was disposed.
                flagEndAsync();
                if (!disposed && listener != null) {
                    listener.onPurchaseUpdated(result, purchase);
                }
            }
        });
    }

    /**
     * Wraps the one purchase in a list and shares the batch path, where only the single-purchase
     * callback is then used.
     */
    public void consumeAsync(PurchaseData purchase, ConsumeCallback listener) throws IabAsyncInProgressException {
        List<PurchaseData> purchases = new ArrayList<>();
        purchases.add(purchase);
        consumeAsync(purchases, listener, null);
    }

    public void consumeAsync(List<PurchaseData> purchases, ConsumeMultiCallback listener)
            throws IabAsyncInProgressException {
        consumeAsync(purchases, null, listener);
    }

    private void consumeAsync(final List<PurchaseData> purchases, final ConsumeCallback single,
                              final ConsumeMultiCallback multi) throws IabAsyncInProgressException {
        checkReady("consume");
        flagStartAsync("consume");
        final IInAppBillingService store = service;
        runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<IabResult> results = new ArrayList<>();
                // Purchases are consumed one by one; a failure on one does not stop the rest, and
                // results keep the order of purchases.
                for (PurchaseData purchase : purchases) {
                    results.add(consume(store, purchase));
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        if (disposed) {
                            return;
                        }
                        if (single != null) {
                            // In the single form the list holds just the one purchase, so index 0
                            // is its result.
                            single.onConsumeFinished(purchases.get(0), results.get(0));
                        }
                        if (multi != null) {
                            multi.onConsumeMultiFinished(purchases, results);
                        }
                    }
                });
            }
        });
    }

    private IabResult consume(IInAppBillingService store, PurchaseData purchase) {
        String token = purchase.getPurchaseToken();
        // A null or empty token gives IABHELPER_MISSING_TOKEN without calling the store.
        if (TextUtils.isEmpty(token)) {
            return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            int response = store.consumePurchase(API_VERSION, context.getPackageName(), token);
            logDebug("Consume " + purchase.getSku() + ": response " + response);
            return response == BILLING_RESPONSE_RESULT_OK
                    ? new IabResult(response, "Successful consume of sku " + purchase.getSku())
                    : new IabResult(response, "Error consuming sku " + purchase.getSku());
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
        }
    }

    /**
     * Can be called before setup or more than once: unbinding a connection that was never bound
     * throws IllegalArgumentException, which is ignored. Posted callbacks still pending see
     * disposed and drop their listener calls.
     */
    public void dispose() {
        logDebug("Disposing.");
        disposed = true;
        setupDone = false;
        if (serviceConnection != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                // never bound
            }
        }
        serviceConnection = null;
        service = null;
        purchaseCallback = null;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkReady(String operation) {
        checkNotDisposed();
        // service can be null after a disconnect while setupDone stays true, so both are checked.
        if (!setupDone || service == null) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Synchronized on the helper, so this test-and-set and the release in flagEndAsync do not
     * interleave when called from different threads.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        asyncOperation = null;
    }

    /** The store's RESPONSE_CODE; a missing one means OK, as the store leaves it out then. */
    private static int getResponseCode(Bundle bundle) {
        // A null bundle is treated like a missing code. An Integer 7 or a Long 7 both return 7;
        // any other type gives IABHELPER_BAD_RESPONSE.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    private static void runInBackground(Runnable task) {
        // Each call starts a fresh thread named IabHelper; no pool is kept.
        new Thread(task, "IabHelper").start();
    }

    private void logDebug(String msg) {
        if (debugLogging) {
            Logger.debug(TAG, msg);
        }
    }

    /**
     * Thrown when an async operation is started while another one runs.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
