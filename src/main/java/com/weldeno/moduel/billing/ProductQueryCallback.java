/*
 * Callback that receives the query result together with the loaded product catalog.
 */
package com.weldeno.moduel.billing;

public interface ProductQueryCallback {
     void onProductsLoaded(IabResult billingResult, ProductCatalog productCatalog);
}
