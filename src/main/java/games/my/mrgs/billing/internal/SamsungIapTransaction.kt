/*
 * Adapts a Samsung owned-product record to ProductTransaction by mapping each property to a field
 * of that record. The values are read on every access.
 */
package games.my.mrgs.billing.internal

import androidx.annotation.RestrictTo

import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo

/**
 * [Transaction] adapter for Samsung IAP purchase objects.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class SamsungIapTransaction(private val ownedProduct: OwnedProductVo) : ProductTransaction() {
    /**
     * The pass-through parameter set at purchase time serves as the order id and may be null.
     */
    override val orderId: String?
        get() = ownedProduct.passThroughParam

    override val productId: String
        get() = ownedProduct.itemId

    /**
     * Purchase data is the purchase id itself, the same value as productId3, not a JSON document.
     */
    override val purchaseData: String
        get() = productId3

    override val transactionId: String
        get() = ownedProduct.paymentId

    override val productId3: String
        get() = ownedProduct.purchaseId

    /**
     * Taken from the store record, so whether the item counts as consumable is decided by the
     * store data.
     */
    override val isConsumable: Boolean
        get() = ownedProduct.isConsumable

    override fun toString(): String {
        return "MRGSBillingTransaction(purchase=$ownedProduct)"
    }
}
