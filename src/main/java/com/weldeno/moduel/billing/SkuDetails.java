/*
 * Parses one product's JSON once in the constructor into immutable fields that the getters return.
 */
package com.weldeno.moduel.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store's DETAILS_LIST entry gives them.
 */
public class SkuDetails {
    private final String sku;
    private final String price;
    private final String priceCurrencyCode;
    private final String title;
    private final String description;
    private final long priceAmountMicros;

    public SkuDetails(String json) throws JSONException {
        // Text that is not a JSON object makes the constructor throw JSONException.
        JSONObject o = new JSONObject(json);
        // Each optString yields "" when its key is absent, so the text getters never return null.
        sku = o.optString("productId");
        price = o.optString("price");
        priceCurrencyCode = o.optString("price_currency_code");
        title = o.optString("title");
        description = o.optString("description");
        // Gives 0 when the key is absent or not numeric. The amount is in millionths of the
        // currency unit, so 1990000 stands for 1.99.
        priceAmountMicros = o.optLong("price_amount_micros");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
