// Stand-in for the Play Store app's in-app billing service (a host, not rebuilt): a plain in-memory
// store served in-process as a Binder whose queryLocalInterface returns it. Its products and prices
// are set by the caller, as a store console holds them. Unpaid by default: nothing is owned and a buy
// ends canceled, unless the caller's own setNextBuyPaid(true) or markOwned(...) says it was paid.
// The buy screen is not shown: the result of a started buy is read from buyResult()/buyResultCode()
// and delivered to the host activity's onActivityResult by whoever plays the device.
// No signing key exists, so INAPP_DATA_SIGNATURE is only a digest of the data.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreStandIn extends IInAppBillingService.Stub {

    private static final String TYPE_INAPP = "inapp";
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    // sku -> detail JSON text, and sku -> owned purchase JSON text
    private final Map<String, String> products = new LinkedHashMap<>();
    private final Map<String, String> owned = new LinkedHashMap<>();
    private boolean nextBuyPaid;
    private String pendingSku;
    private String pendingPayload;
    private Intent buyResult;
    private int buyResultCode;
    private int orderCount;

    public PlayStoreStandIn(Context context) {
        this.context = context;
    }

    /** Lists a product, as the store console would; price is the display text, e.g. "$0.99". */
    public synchronized void addProduct(String sku, String title, String price, String currency, long micros) {
        JSONObject o = new JSONObject();
        try {
            o.put("productId", sku);
            o.put("type", TYPE_INAPP);
            o.put("price", price);
            o.put("price_amount_micros", micros);
            o.put("price_currency_code", currency);
            o.put("title", title);
            o.put("description", title);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        products.put(sku, o.toString());
    }

    /** Whether the next started buy is paid; it applies to that one buy only. */
    public synchronized void setNextBuyPaid(boolean paid) {
        nextBuyPaid = paid;
    }

    /** Records a paid, not yet consumed purchase of sku, as an earlier buy would have left it. */
    public synchronized void markOwned(String sku, String payload) {
        owned.put(sku, newPurchase(sku, payload));
    }

    public synchronized boolean isOwned(String sku) {
        return owned.containsKey(sku);
    }

    /** True between getBuyIntent and the reading of its result. */
    public synchronized boolean isBuyPending() {
        return pendingSku != null;
    }

    /**
     * The result data of the last started buy (RESPONSE_CODE, and when paid INAPP_PURCHASE_DATA
     * and INAPP_DATA_SIGNATURE); null when no buy was started.
     */
    public synchronized Intent buyResult() {
        settleBuy();
        return buyResult;
    }

    /** The activity result code that goes with buyResult(). */
    public synchronized int buyResultCode() {
        settleBuy();
        return buyResultCode;
    }

    private void settleBuy() {
        if (pendingSku == null) {
            return;
        }
        buyResult = new Intent();
        if (nextBuyPaid) {
            String data = newPurchase(pendingSku, pendingPayload);
            owned.put(pendingSku, data);
            buyResult.putExtra("RESPONSE_CODE", RESULT_OK);
            buyResult.putExtra("INAPP_PURCHASE_DATA", data);
            buyResult.putExtra("INAPP_DATA_SIGNATURE", sign(data));
            buyResultCode = Activity.RESULT_OK;
        } else {
            buyResult.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
            buyResultCode = Activity.RESULT_CANCELED;
        }
        nextBuyPaid = false;
        pendingSku = null;
        pendingPayload = null;
    }

    @Override
    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && TYPE_INAPP.equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        if (isBillingSupported(apiVersion, packageName, type) != RESULT_OK) {
            answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return answer;
        }
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return answer;
        }
        // Unknown skus are left out, as the store does.
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku));
            }
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle answer = new Bundle();
        int response = isBillingSupported(apiVersion, packageName, type);
        if (response == RESULT_OK && !products.containsKey(sku)) {
            response = RESULT_ITEM_UNAVAILABLE;
        } else if (response == RESULT_OK && owned.containsKey(sku)) {
            response = RESULT_ITEM_ALREADY_OWNED;
        }
        answer.putInt("RESPONSE_CODE", response);
        if (response != RESULT_OK) {
            return answer;
        }
        Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE");
        buyScreen.setPackage(context.getPackageName());
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyScreen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        pendingSku = sku;
        pendingPayload = developerPayload;
        buyResult = null;
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        Bundle answer = new Bundle();
        int response = isBillingSupported(apiVersion, packageName, type);
        answer.putInt("RESPONSE_CODE", response);
        if (response != RESULT_OK) {
            return answer;
        }
        // One page holds everything, so no INAPP_CONTINUATION_TOKEN is given.
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, String> entry : owned.entrySet()) {
            skus.add(entry.getKey());
            data.add(entry.getValue());
            signatures.add(sign(entry.getValue()));
        }
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (apiVersion < 3) {
            return RESULT_BILLING_UNAVAILABLE;
        }
        Iterator<String> it = owned.values().iterator();
        while (it.hasNext()) {
            try {
                if (new JSONObject(it.next()).optString("purchaseToken").equals(purchaseToken)) {
                    it.remove();
                    return RESULT_OK;
                }
            } catch (JSONException e) {
                // our own JSON: not reached
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    private String newPurchase(String sku, String payload) {
        orderCount++;
        JSONObject o = new JSONObject();
        try {
            o.put("orderId", String.format("GPA.3300-0000-0000-%05d", orderCount));
            o.put("packageName", context.getPackageName());
            o.put("productId", sku);
            o.put("purchaseTime", System.currentTimeMillis());
            o.put("purchaseState", 0);
            o.put("developerPayload", payload == null ? "" : payload);
            o.put("purchaseToken", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o.toString();
    }

    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
