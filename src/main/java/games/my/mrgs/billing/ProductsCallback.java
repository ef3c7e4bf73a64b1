/*
 * Receives the products loaded by ProductCollector, registers them in FacebookCloudBilling and
 * posts a products response that lists the requested skus the service did not return; collector
 * errors become a products error response.
 */
package games.my.mrgs.billing;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.billing.internal.Collector;
import games.my.mrgs.billing.internal.FacebookSkuProduct;
import games.my.mrgs.utils.MRGSPair;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

class ProductsCallback implements Collector.ResultCallback<List<FacebookSkuProduct>> {

    final FacebookCloudBilling billing;
    final MRGSBillingEntities.MRGSBankProductsRequest request;

    ProductsCallback(FacebookCloudBilling billing, MRGSBillingEntities.MRGSBankProductsRequest request) {
        this.billing = billing;
        this.request = request;
    }

    /**
     * Every returned product is registered, even if it was not requested. Invalid ids are the
     * requested skus missing from the result. Requesting a and b while the service returns a and c
     * registers a and c and reports b as invalid.
     */
    @Override
    public void onSuccess(@NonNull List<FacebookSkuProduct> products) {
        for (FacebookSkuProduct product : products) {
            billing.addProduct(product);
        }
        List<String> invalidProductIds = new LinkedList<>();
        Set<String> validProducts = new HashSet<>();
        for (FacebookSkuProduct product : products) {
            validProducts.add(product.getSku());
        }
        for (MRGSPair reqProduct : request.getItems()) {
            if (!validProducts.contains(reqProduct.first)) {
                invalidProductIds.add((String) reqProduct.first);
            }
        }
        MRGSBillingEntities.MRGSBankProductsResponse response =
                BankProductsResponse.newInstance(products, invalidProductIds);
        billing.postProductsResponse(response);
    }

    /**
     * Wraps the collector error in an error response, which reaches the delegate on the UI thread
     * through postProductsError.
     */
    @Override
    public void onFailed(@NonNull MRGSError mrgsError) {
        MRGSBillingEntities.MRGSBankProductsResponse response =
                BankProductsResponse.newInstance(mrgsError);

        billing.postProductsError(response);
    }
}
