package games.my.mrgs.billing.internal

import androidx.annotation.RestrictTo
import com.gaa.sdk.iap.PurchaseClient
import com.gaa.sdk.iap.QueryPurchasesListener

/**
 * ONE store's owned purchases of a type ("all" for both), as queryAllPurchases collects them.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
object PurchaseQueries {
    @JvmStatic
    fun queryPurchases(client: PurchaseClient, productType: String, listener: QueryPurchasesListener) {
        client.queryAllPurchases(productType, listener)
    }
}
