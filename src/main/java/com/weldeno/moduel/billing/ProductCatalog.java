/*
 * In-memory store of product details and purchases, each kept in a map keyed by SKU. The
 * package-private add methods fill the maps, and the public getters read them back as fresh lists,
 * or as SKUs filtered by purchase type.
 */
package com.weldeno.moduel.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductCatalog {
     Map<String, SkuDetails> skuDetailsById = new HashMap<>();
     Map<String, PurchaseData> purchasesById = new HashMap<>();

     ProductCatalog() {
    }

    /**
     * Returns the ids of the stored purchases whose type equals {@code productType}.
     */
     List<String> getProductIdsByType(String productType) {
        List<String> productIds = new ArrayList<>();

        for (PurchaseData purchase : purchasesById.values()) {
            // Calls equals on the purchase's item type, so a purchase whose type is null throws
            // NullPointerException here.
            if (purchase.getItemType().equals(productType)) {
                productIds.add(purchase.getSku());
            }
        }
        return productIds;
    }

    /**
     * Returns all stored purchases.
     */
    public List<PurchaseData> getPurchases() {
        // Copies the values into a new list, so changing the list does not change the map; the
        // order follows HashMap iteration and is not fixed.
        return new ArrayList<>(purchasesById.values());
    }

    /**
     * Returns the {@link SkuDetails} of all stored products.
     */
    public List<SkuDetails> getSkuDetailsList() {
        return new ArrayList<>(skuDetailsById.values());
    }

     void addSkuDetails(SkuDetails skuDetails) {
        skuDetailsById.put(skuDetails.getSku(), skuDetails);
    }

     void addPurchase(PurchaseData purchase) {
        // A second purchase with the same SKU replaces the first, so at most one purchase per SKU
        // is kept.
        purchasesById.put(purchase.getSku(), purchase);
    }
}
