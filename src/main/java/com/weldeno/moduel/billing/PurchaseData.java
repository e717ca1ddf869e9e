/*
 * Keeps a purchase's item type, raw JSON and signature exactly as given. It parses that JSON once
 * in the constructor to pull out the sku, order id and purchase token.
 */
package com.weldeno.moduel.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: its INAPP_PURCHASE_DATA JSON and INAPP_DATA_SIGNATURE.
 */
public class PurchaseData {
    private final String itemType;
    private final String data;
    private final String sign;
    private final String sku;
    private final String orderId;
    private final String purchaseToken;

    public PurchaseData(String itemType, String data, String sign) throws JSONException {
        this.itemType = itemType;
        this.data = data;
        this.sign = sign;
        // Malformed data throws JSONException out of the constructor, so no object with
        // half-filled fields exists. optString returns "" for absent keys, so a missing productId
        // leaves sku empty rather than null.
        JSONObject json = new JSONObject(data);
        sku = json.optString("productId");
        orderId = json.optString("orderId");
        purchaseToken = json.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSign() {
        return sign;
    }

    /** The store's JSON text, unchanged. */
    public String getData() {
        return data;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        // The full raw purchase JSON goes into the text, not just the sku.
        return "PurchaseData(type:" + itemType + "):" + data;
    }
}
