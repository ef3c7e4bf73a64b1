/*
 * Exposes a StorePurchase through the Transaction properties plus a few extra fields. Each
 * property reads the wrapped purchase on every access, so no values are copied or cached.
 */
package games.my.mrgs.billing.internal

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
class GalaxyStoreTransaction(private val purchase: StorePurchase) : Transaction() {
    override val orderId: String?
        get() = purchase.orderId

    override val productId: String
        get() = purchase.sku

    /**
     * The purchase data is produced with toString, so its text form is whatever that object's
     * toString returns.
     */
    override val purchaseData: String
        get() = purchase.purchaseData.toString()

    override val price: String
        get() = purchase.signedRequest

    override val transactionId: String
        get() = purchase.paymentId

    /**
     * These extra properties are not part of Transaction and are reached only through this
     * concrete type.
     */
    val currency: String
        get() = purchase.currency

    val centsPrice: String
        get() = purchase.price

    val purchaseToken: String
        get() = purchase.purchaseToken

    val isSubscription: Boolean
        get() = purchase.isSubscription

    override fun toString(): String {
        return "MRGSBillingTransaction(purchase=$purchase)"
    }

}
