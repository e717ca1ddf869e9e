/*
 * Caches the product id list and product details for the billing code and answers one pending
 * price request at a time. requestPrices stores the callback and either answers from the cache or
 * asks PlayBilling to query. PlayBilling marks loading and then calls setSkuDetails or
 * notifyFailure, which resolve the callback and clear it. Every method is synchronized on the
 * class, so these steps do not interleave across threads.
 */
package com.weldeno.moduel.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.weldeno.api.PriceCallBack;
import com.weldeno.api.PriceInfo;
import com.weldeno.moduel.billing.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PriceManager {

    private static boolean isLoading;

    /**
     * Holds at most one waiting caller; a new requestPrices replaces it, and the replaced caller
     * is never answered.
     */
    private static PriceCallBack priceCallBack;

    public static synchronized void setPriceCallBack(PriceCallBack priceCallBack) {
        PriceManager.priceCallBack = priceCallBack;
    }

    public static synchronized void setLoading(boolean loading) {
        PriceManager.isLoading = loading;
    }

    private static List<String> productIds;

    /**
     * A null or empty string keeps the previous list. For ["a","b"] the list becomes a, b, while
     * an empty array or unparsable text leaves the temporary list null and so clears the ids.
     */
    public static synchronized void setProductIds(String productIdString) {
        if (!TextUtils.isEmpty(productIdString)) {
            List<String> tempProductIds = null;
            try {
                JSONArray productArray = new JSONArray(productIdString);
                for (int i = 0; i < productArray.length(); i++) {
                    if (tempProductIds == null) {
                        tempProductIds = new ArrayList<>();
                    }
                    tempProductIds.add(productArray.optString(i));
                }
            } catch (Exception e) {
            }
            productIds = tempProductIds;
        }
    }

    private static List<SkuDetails> skuDetails;

    public static synchronized void setSkuDetails(List<SkuDetails> skuDetails) {
        PriceManager.skuDetails = skuDetails;
        if (skuDetails != null && skuDetails.size() > 0) {
            notifySuccess();
        } else {
            notifyFailure("Price Data is Empty");
        }
    }

    public static synchronized List<String> getProductIds() {
        return productIds;
    }

    private static synchronized List<PriceInfo> buildPriceInfos() {
        List<PriceInfo> priceInfos = null;
        if (skuDetails != null && skuDetails.size() > 0) {
            priceInfos = new ArrayList<>();
            for (SkuDetails details : skuDetails) {
                PriceInfo priceInfo = new PriceInfo(details);
                priceInfos.add(priceInfo);
            }
        }
        return priceInfos;
    }

    public static synchronized void notifySuccess() {
        setLoading(false);
        if (priceCallBack != null) {
            priceCallBack.success(buildPriceInfos());
        }
        // Clearing after the call means each callback is answered at most once, by success or by
        // failure.
        priceCallBack = null;
    }

    public static synchronized void notifyFailure(String error) {
        setLoading(false);
        if (priceCallBack != null) {
            priceCallBack.failed(error);
        }
        priceCallBack = null;
    }

    public static synchronized void requestPrices(Activity activity, PriceCallBack callBack) {
        setPriceCallBack(callBack);
        if (skuDetails != null && skuDetails.size() > 0) {
            notifySuccess();
        } else if (!isLoading) {
            PlayBilling.queryPurchases(activity);
        }
    }

    /**
     * clear() empties the stored list objects themselves, so anyone still holding the list
     * returned by getProductIds or passed to setSkuDetails sees it emptied.
     */
    public static synchronized void reset() {
        setLoading(false);
        setPriceCallBack(null);
        if (productIds != null) {
            productIds.clear();
            productIds = null;
        }
        if (skuDetails != null) {
            skuDetails.clear();
            skuDetails = null;
        }
    }
}
