/*
 * Turns a product-details result into the delegate response: each loaded product is cached in the
 * owning billing object and every requested SKU that did not come back is listed as invalid.
 * Example: requesting a, b and c and receiving a and c gives the invalid list [b]. Failures become
 * an error-only response posted through the owner.
 */
package games.my.mrgs.billing

import games.my.mrgs.MRGSError
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsRequest
import games.my.mrgs.billing.internal.Collector
import games.my.mrgs.billing.internal.GaaBillingProduct
import java.util.HashSet
import java.util.LinkedList

class ProductsResultCallback internal constructor(
    private val request: MRGSBankProductsRequest,
    private val owner: OneStoreBilling
) : Collector.ResultCallback<List<GaaBillingProduct>> {

    override fun onSuccess(details: List<GaaBillingProduct>) {
        val invalidSkuList = LinkedList<String>()
        val loadedSkus = HashSet<String>()
        for (product in details) {
            owner.addProduct(product)
            loadedSkus.add(product.sku)
        }
        for (pair in request.getItems()) {
            if (!loadedSkus.contains(pair.first)) {
                invalidSkuList.add(pair.first)
            }
        }
        val detailedResponse = BankProductsResponse.newInstance(details, invalidSkuList)
        owner.notifyProductsResponse(detailedResponse)
    }

    override fun onFailed(error: MRGSError) {
        val response = BankProductsResponse.newInstance(error)
        owner.postProductsResponse(response)
    }
}
