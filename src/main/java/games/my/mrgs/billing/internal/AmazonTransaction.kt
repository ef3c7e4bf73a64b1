/*
 * Adapts an Amazon receipt, the user data and an optional payload to the shared Transaction type.
 * Each getter reads from the wrapped objects on every call.
 */
package games.my.mrgs.billing.internal

import androidx.annotation.RestrictTo

import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserData

@RestrictTo(RestrictTo.Scope.LIBRARY)
class AmazonTransaction(
    private val receipt: Receipt,
    private val userData: UserData,
    private val developerPayload: String?
) : Transaction() {

    /**
     * The order id is the payload given at construction, so it is null whenever no payload was
     * passed.
     */
    override fun getOrderId(): String? =
            developerPayload

    override fun getProductId(): String =
            receipt.sku

    /**
     * Serializes the receipt to JSON text anew on each call.
     */
    fun getPurchaseData(): String =
            receipt.toJSON().toString()

    override fun getTransactionId(): String =
            receipt.receiptId

    fun getUserId2(): String = userData.userId

    override fun toString(): String {
        return "MRGSBillingTransaction(receipt=$receipt, userData=$userData, developerPayload=$developerPayload)"
    }
}
