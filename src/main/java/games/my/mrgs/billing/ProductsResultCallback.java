/*
 * Takes the result of a product-details load for one bank products request and passes it to the
 * billing object. On failure it dispatches an error response. On success it stores each returned
 * product and works out which requested ids came back with no product. It then dispatches the
 * products and the missing ids together in one response.
 */
package games.my.mrgs.billing;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.billing.internal.Collector;
import games.my.mrgs.billing.internal.AmazonBillingProduct2;
import games.my.mrgs.utils.MRGSPair;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

class ProductsResultCallback implements Collector.ResultCallback<List<AmazonBillingProduct2>> {
    final FacebookCloudBilling billing;
    final MRGSBillingEntities.MRGSBankProductsRequest request;

    ProductsResultCallback(FacebookCloudBilling billing, MRGSBillingEntities.MRGSBankProductsRequest request) {
        this.billing = billing;
        this.request = request;
    }

    @Override
    public void onFailed(@NonNull MRGSError error) {
        billing.dispatchProductsError(BankProductsResponse.newInstance(error));
    }

    @Override
    public void onSuccess(@NonNull List<AmazonBillingProduct2> products) {
        for (AmazonBillingProduct2 item : products) {
            billing.storeProduct(item);
        }
        final List<String> missingProducts = new LinkedList<>();
        final Set<String> loadedProductIds = new HashSet<>();
        for (final AmazonBillingProduct2 item : products) {
            loadedProductIds.add(item.getSku());
        }
        // Each requested id is checked against the set of returned SKUs. For example, requesting
        // a, b and c and getting back only a and c gives missing [b]. An id requested twice and
        // not returned is listed twice.
        for (final MRGSPair<String, String> item : request.getItems()) {
            if (!loadedProductIds.contains(item.first)) {
                missingProducts.add(item.first);
            }
        }

        final BankProductsResponse response = BankProductsResponse.newInstance(products, missingProducts);
        billing.dispatchProductsResponse(response);
    }
}
