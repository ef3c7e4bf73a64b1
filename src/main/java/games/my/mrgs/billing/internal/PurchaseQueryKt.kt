/*
 * Collects purchases from a PurchaseClient one product type at a time. The type names go into a
 * queue, and each asynchronous query polls the next one. Its callback either appends the page and
 * queries again or, once the queue is empty, hands the combined list to the listener.
 */
package games.my.mrgs.billing.internal

import androidx.annotation.RestrictTo
import com.gaa.sdk.iap.IapResult
import com.gaa.sdk.iap.PurchaseClient
import com.gaa.sdk.iap.PurchaseData
import com.gaa.sdk.iap.QueryPurchasesListener
import java.util.LinkedList
import java.util.Queue

// Queries purchases of the given type; "all" queries in-app and subscription purchases in turn.
@RestrictTo(RestrictTo.Scope.LIBRARY)
fun PurchaseClient.queryAllPurchases(
    productType: String,
    callback: QueryPurchasesListener
) {
    val purchasePages: Queue<String>
    purchasePages = if (productType == "all") {
        LinkedList(listOf("inapp", "subscription"))
    } else {
        LinkedList(listOf(productType))
    }
    queryNextPurchases(
        purchasePages, this, callback, ArrayList()
    )
}


private fun queryNextPurchases(
    queue: Queue<String>,
    client: PurchaseClient,
    listener: QueryPurchasesListener,
    list: MutableList<PurchaseData>
) {
    client.queryPurchasesAsync(queue.poll()) { result, purchases ->
        onPurchasesPage(listener, list, queue, client, result, purchases)
    }
}

private fun onPurchasesPage(
    listener: QueryPurchasesListener,
    list: MutableList<PurchaseData>,
    queue: Queue<String>,
    client: PurchaseClient,
    result: IapResult,
    list1: List<PurchaseData>?
) {
    // On a failure, only the failing page's list is passed on and purchases gathered for earlier
    // types are dropped. For example, with "all", an in-app success followed by a subscription
    // failure reports only the subscription result.
    if (result.isFailure) {
        listener.onPurchasesResponse(result, list1)
    } else {
        // The !! throws if a successful result comes with a null list.
        list.addAll(list1!!)
        if (queue.isEmpty()) {
            listener.onPurchasesResponse(result, list)
        } else {
            queryNextPurchases(queue, client, listener, list)
        }
    }
}
