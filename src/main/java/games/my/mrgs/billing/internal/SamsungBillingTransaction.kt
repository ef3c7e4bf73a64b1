/*
 * Adapts a Samsung IAP PurchaseVo to MRGSBillingTransaction by forwarding each getter to the
 * wrapped purchase, with no conversion or caching of its values.
 */
package games.my.mrgs.billing.internal

import androidx.annotation.RestrictTo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo

@RestrictTo(RestrictTo.Scope.LIBRARY)
class SamsungBillingTransaction(purchase: PurchaseVo) : MRGSBillingTransaction() {
    private val purchase: PurchaseVo

    get() = field

    init {
        this.purchase = purchase
    }


    override fun getPassThroughParam(): String? {
        return purchase.passThroughParam
    }

    override fun getItemId(): String {
        return purchase.itemId
    }

    /**
     * The transaction id is the Samsung purchase id, so getId and getPurchaseId return the same
     * value.
     */
    override fun getId(): String {
        return getPurchaseId()
    }

    override fun getPaymentId(): String {
        return purchase.paymentId
    }

    override fun getPurchaseId(): String {
        return purchase.purchaseId
    }

    override fun getVerifyUrl(): String {
        return purchase.verifyUrl
    }

    override fun isConsumable(): Boolean {
        return purchase.isConsumable
    }


    override fun toString(): String {
        // The text is built from the PurchaseVo's own toString output.
        return "MRGSBillingTransaction(purchase=$purchase)"
    }


}
