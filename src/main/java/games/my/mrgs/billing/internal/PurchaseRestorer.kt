/*
 * Restores Google Play purchases by querying each product type in turn. Results from successful
 * queries are added up, and the combined list is given to the callback once the queue is empty. A
 * failed query is logged and skipped, so the callback can receive a partial list. Instances are
 * made through the create factory.
 */
package games.my.mrgs.billing.internal

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams

import games.my.mrgs.MRGSLog
import games.my.mrgs.utils.optional.Consumer

import java.util.LinkedList

class PurchaseRestorer private constructor(
    private val billingClient: BillingClient,
    productTypes: List<String>
) {
    private var callback: Consumer<List<Purchase>>? = null
    private val purchases = mutableListOf<Purchase>()
    /**
     * Copied into a queue that is drained as queries finish; an empty input list makes restore
     * report an empty list immediately.
     */
    private val pendingProductTypes = LinkedList<String>(productTypes)

    fun restore(callback: Consumer<List<Purchase>>) {
        this.callback = callback
        queryNextProductType()
    }

    private fun queryNextProductType() {
        val nextProductType = pendingProductTypes.poll()
        if (nextProductType != null) {
            val params = QueryPurchasesParams.newBuilder()
                .setProductType(nextProductType)
                .build()

            // The next query starts only from this result callback, so queries never overlap.
            billingClient.queryPurchasesAsync(params, this::onQueryResult)
        } else {
            callback?.accept(purchases)
        }
    }

    private fun onQueryResult(result: BillingResult, list: List<Purchase>) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            purchases.addAll(list)
        } else {
            MRGSLog.d("MRGSBillingCollector restoreTransaction, failed cause: $result")
        }
        // Moves on after both success and failure, so one failing type does not block the rest.
        queryNextProductType()
    }

    companion object Factory {
        @JvmStatic
        fun create(client: BillingClient, productTypes: List<String>): PurchaseRestorer {
            return PurchaseRestorer(client, productTypes)
        }
    }
}
