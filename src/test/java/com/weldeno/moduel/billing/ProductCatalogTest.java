/*
 * Checks that ProductCatalog holds one purchase and one sku detail per product id, with the latest
 * added replacing the earlier one. Ids are listed by type, and the lists returned by the getters
 * are copies that callers may clear without changing the catalog.
 */
package com.weldeno.moduel.billing;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductCatalogTest {

    @Test
    public void aSkuIsHeldOnceTheLatestEntryWinsAndListsAreCopies() throws Exception {
        ProductCatalog catalog = new ProductCatalog();
        catalog.addPurchase(new PurchaseData("inapp", "{\"productId\":\"gem_60\",\"purchaseToken\":\"t1\"}", "s"));
        catalog.addPurchase(new PurchaseData("inapp", "{\"productId\":\"gem_60\",\"purchaseToken\":\"t2\"}", "s"));
        catalog.addPurchase(new PurchaseData("subs", "{\"productId\":\"vip\"}", "s"));
        catalog.addSkuDetails(new SkuDetails("{\"productId\":\"gem_60\",\"price\":\"$0.99\"}"));
        catalog.addSkuDetails(new SkuDetails("{\"productId\":\"gem_60\",\"price\":\"$1.09\"}"));

        // Clearing the returned lists must leave the catalog's own entries in place.
        catalog.getPurchases().clear();
        catalog.getSkuDetailsList().clear();
        // Two purchases remain, gem_60 and vip, because the second gem_60 replaced the first.
        assertEquals(2, catalog.getPurchases().size());
        assertEquals(Arrays.asList("gem_60"), catalog.getProductIdsByType("inapp"));
        assertEquals("t2", catalog.purchasesById.get("gem_60").getPurchaseToken());
        assertEquals(1, catalog.getSkuDetailsList().size());
        assertEquals("$1.09", catalog.getSkuDetailsList().get(0).getPrice());
    }
}
