/*
 * Gathers a user's owned Huawei in-app purchases by querying three price types one after another.
 * Each successful query appends its results and starts the next one. When the queue is empty, the
 * combined list goes to the callback. A failed query reports an error at once, and the remaining
 * types are not queried.
 */
package games.my.mrgs.billing.internal

import androidx.annotation.RestrictTo

import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.PurchaseResultInfo

import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.billing.MRGSBillingError

import java.util.LinkedList
import java.util.Queue

@RestrictTo(RestrictTo.Scope.LIBRARY)
class HuaweiPurchaseCollector(
    private val iapClient: IapClient
) : Collector {
    /**
     * Set by collect; nothing is reported if collect has not been called first.
     */
    private var callback: Collector.ResultCallback<List<PurchaseResultInfo>>? = null
    private val purchases = mutableListOf<PurchaseResultInfo>()
    /**
     * The queue is drained and never refilled. A second collect call on the same instance
     * therefore finds it empty and at once reports the list gathered before.
     */
    private val priceTypeQueue: Queue<Int> = LinkedList(listOf(IapClient.PriceType.IN_APP_CONSUMABLE, IapClient.PriceType.IN_APP_NONCONSUMABLE, IapClient.PriceType.IN_APP_SUBSCRIPTION))

    private fun queryNextPriceType() {
        val nextPriceType = priceTypeQueue.poll()
        // Queries run strictly one at a time, because each success listener calls this method
        // again.
        if (nextPriceType != null) {
            val task = iapClient.obtainOwnedPurchases(OwnedPurchasesReq().apply {
                this.priceType = nextPriceType
            })

            task.addOnSuccessListener(this::onOwnedPurchases)
            task.addOnFailureListener(this::onQueryFailed)
        } else {
            callback?.onSuccess(purchases)
        }
    }

    override fun collect(callback: Collector.ResultCallback<List<PurchaseResultInfo>>) {
        this.callback = callback
        queryNextPriceType()
    }

    private fun onOwnedPurchases(result: OwnedPurchasesResult?) {
        // A null result or a null data list adds nothing, but collection still moves on to the
        // next price type.
        if (result != null && result.inAppPurchaseDataList != null) {
            val size = result.inAppPurchaseDataList.size
            for (i in 0 until size) {
                val purchaseResultInfo = PurchaseResultInfo().apply {
                    inAppPurchaseData = result.inAppPurchaseDataList[i]
                    // Data and signatures are paired by index, so the signature list must be at
                    // least as long as the data list. Otherwise indexing throws.
                    inAppDataSignature = result.inAppSignature[i]
                }
                purchases.add(purchaseResultInfo)
            }
        }
        queryNextPriceType()
    }

    private fun onQueryFailed(e: Exception) {
        MRGSLog.d("MRGSBillingCollector Error restore transactions: $e")
        // The !! asserts that the error factory returned non-null; the purchases gathered so far
        // are not passed on.
        val error: MRGSError = MRGSBillingError.MRGSBillingError(1, e.message)!!
        callback?.onFailed(error)
    }
}
