/*
 * Fetches Google Play product details for a set of (product id, type) pairs and returns them as
 * MRGSGoogleProduct objects. The constructor splits the ids into an in-app query and a
 * subscription query and queues them. collect stores the callback and starts the first query. Each
 * successful response is appended, and the next queued query is started from inside the billing
 * callback, so the queries run one after another. onSuccess fires once the queue is empty, and a
 * failed query reports onFailed instead of starting any further queries.
 */
package games.my.mrgs.billing.internal

import androidx.annotation.RestrictTo
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.billing.MRGSBillingError
import games.my.mrgs.billing.internal.Collector.ResultCallback
import games.my.mrgs.utils.MRGSPair
import java.util.LinkedList
import java.util.Queue
import java.util.TreeMap

@RestrictTo(RestrictTo.Scope.LIBRARY)
class GoogleProductDetailsCollector(
    private val billingClient: BillingClient,
    products: Set<MRGSPair<String, String>>
) : Collector<List<MRGSGoogleProduct>> {
    private var callback  : ResultCallback<List<MRGSGoogleProduct>>? = null;

    private val productDetails : MutableList<MRGSGoogleProduct> = ArrayList(products.size)
    /**
     * Maps each product id to the type string it was requested with; a later pair with the same id
     * replaces the earlier type.
     */
    private val productTypes : MutableMap<String, String> = TreeMap<String, String>()
    private val pendingQueries
            : Queue<MRGSPair<String, List<QueryProductDetailsParams.Product>>> = LinkedList<MRGSPair<String, List<QueryProductDetailsParams.Product>>>()

    init {

        val intoList : ArrayList<QueryProductDetailsParams.Product> = ArrayList<QueryProductDetailsParams.Product>()
        val subsList : ArrayList<QueryProductDetailsParams.Product> = ArrayList<QueryProductDetailsParams.Product>()


        for (pair in products) {
            productTypes[pair.first] = pair.second

            val product : QueryProductDetailsParams.Product.Builder = QueryProductDetailsParams.Product.newBuilder().setProductId(pair.first)

            // Only an exact SUBS type goes to the subscription query; every other type string,
            // including an unknown one, is queried as INAPP.
            if (pair.second == BillingClient.ProductType.SUBS) {
                product.setProductType(BillingClient.ProductType.SUBS)
                subsList.add(product.build())
            } else {
                product.setProductType(BillingClient.ProductType.INAPP)
                intoList.add(product.build())
            }
        }

        // The in-app query is queued before the subscription query, so their details arrive in
        // that order. An empty group is not queued, and an empty input set leaves the queue empty,
        // so collect reports success with an empty list straight away.
        if (intoList.isNotEmpty()) {
            pendingQueries.add(MRGSPair(BillingClient.ProductType.INAPP, intoList))
        }

        if (subsList.isNotEmpty()) {
            pendingQueries.add(MRGSPair(BillingClient.ProductType.SUBS, subsList))
        }
    }


    private fun requestNextQuery() {

        val pair : MRGSPair<String, List<QueryProductDetailsParams.Product>>? = pendingQueries.poll()

        if (pair != null) {

            val params = QueryProductDetailsParams.newBuilder().setProductList(pair.second).build()

            billingClient.queryProductDetailsAsync(params) { result, detailsList ->
                handleQueryResult(result, detailsList) }

        } else {
            // Reached only after every queued query has succeeded, so productDetails holds the
            // results of all of them.
            callback?.onSuccess(productDetails)
        }
    }


    override fun collect(callback: ResultCallback<List<MRGSGoogleProduct>>) {
        this.callback = callback;
        requestNextQuery();
    }

    private fun handleQueryResult(result: BillingResult, queryResult : QueryProductDetailsResult) {
        val responseCode = result.responseCode;

        if (result.responseCode == BillingClient.BillingResponseCode.OK) {

            val detailsList = queryResult.productDetailsList;
            // The !! throws NullPointerException if an OK response carries no list.
            collectProductDetails(detailsList!!)
            requestNextQuery();

        } else {
            MRGSLog.d("MRGSBillingCollector Load products failed: $result");


            val debugMessage = result.debugMessage
            var error: MRGSError
            // Example: response code 3 with an empty debug message gives "Error loading
            // skuDetails. Response code: 3". Queries still in the queue are not started after
            // this.
            val message: String =
                if (debugMessage.isEmpty()) "Error loading skuDetails. Response code: $responseCode" else debugMessage
            error = MRGSBillingError.google(responseCode, message)
            callback?.onFailed(error)
        }
    }


    private fun collectProductDetails(detailsList: List<ProductDetails>) {
        for (productDetails in detailsList) {
            // The returned product id is looked up in productTypes to attach the type string it
            // was requested with; an id that is not in the map makes the !! throw.
            val type = productTypes[productDetails.productId]!!
            this.productDetails.add(MRGSGoogleProduct(productDetails, type))
        }
    }


}
