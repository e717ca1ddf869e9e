/*
 * Plain holder that copies one SkuDetails entry's product id, price, currency code, title,
 * description and price amount into public fields.
 */
package com.weldeno.api;

import com.weldeno.moduel.billing.SkuDetails;

/**
 * 商品价格信息
 */
public class PriceInfo {
    public String productId;
    public String price;

    public String priceCurrencyCode;
    public String title;
    public String description;
    /**
     * Numeric amount kept as a long beside the string price field, both read from the same
     * SkuDetails.
     */
    public long priceAmount;

    public PriceInfo(SkuDetails skuDetails) {
        productId = skuDetails.getSku();
        price = skuDetails.getPrice();
        priceCurrencyCode = skuDetails.getPriceCurrencyCode();
        title = skuDetails.getTitle();
        description = skuDetails.getDescription();
        priceAmount = skuDetails.getPriceAmountMicros();
    }
}
