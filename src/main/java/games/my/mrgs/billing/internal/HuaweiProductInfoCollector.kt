/*
 * Fetches Huawei IAP product info for a set of (product id, type) pairs, grouping the ids by price
 * type and splitting each group into batches of at most 350. collect stores the callback and
 * starts the first batch. Each success appends the returned infos and starts the next batch from
 * inside the success listener, so the requests run one at a time. onSuccess fires once the queue
 * is empty, and the first failure reports onFailed and leaves later batches unrequested.
 */
package games.my.mrgs.billing.internal

import androidx.annotation.RestrictTo
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.ProductInfoReq
import com.huawei.hms.iap.entity.ProductInfoResult
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.billing.MRGSBillingError
import games.my.mrgs.utils.MRGSPair
import java.util.LinkedList
import java.util.Queue

@RestrictTo(RestrictTo.Scope.LIBRARY)
class HuaweiProductInfoCollector(
    private val client: IapClient,
    products: Set<MRGSPair<String, String>>
) : Collector<List<HuaweiProductInfo>> {

    private val productInfos = ArrayList<HuaweiProductInfo>(products.size)
    private val pendingBatches: Queue<MRGSPair<Int, List<String>>> =
        LinkedList<MRGSPair<Int, List<String>>>();
    private var callback : ResultCallback<List<HuaweiProductInfo>>? = null


    init {

        val consList = ArrayList<String>()
        val nonConsList = ArrayList<String>()
        val subsList = ArrayList<String>()


        // Only "cons", "noncons" and "subs" are recognised; any other type is logged and its id is
        // left out of every request. The !! throws if an id is null.
        for (pair in products) {
            when (pair.second) {
                "cons" -> consList.add(pair.first!!)
                "noncons" -> nonConsList.add(pair.first!!)
                "subs" -> subsList.add(pair.first!!)
                else -> MRGSLog.d("MRGSBillingCollector unknown product type: " + pair.first)
            }
        }

        // The queue order is consumable batches, then non-consumable, then subscription, and
        // results are appended in that order.
        if (consList.isNotEmpty()) {
            enqueueBatches(IapClient.PriceType.IN_APP_CONSUMABLE, consList)
        }
        if (nonConsList.isNotEmpty()) {
            enqueueBatches(IapClient.PriceType.IN_APP_NONCONSUMABLE, nonConsList)
        }
        if (subsList.isNotEmpty()) {
            enqueueBatches(IapClient.PriceType.IN_APP_SUBSCRIPTION, subsList)
        }
    }

    // Splits the product ids into batches of at most SINGLE_BATCH_SIZE ids each.
    private fun enqueueBatches(priceType: Int, products: List<String>) {
        // Example: 800 ids give start indexes 0, 350 and 700, so the batches cover 0..349,
        // 350..699 and 700..799; min keeps the last batch inside the list. Each batch is a subList
        // view of the list built in init.
        for (i in products.indices step SINGLE_BATCH_SIZE) {
            val batch =
                products.subList(i, Math.min(i + SINGLE_BATCH_SIZE, products.size))
            pendingBatches.add(MRGSPair(priceType, batch))
        }
    }

    override fun collect(callback: ResultCallback<List<HuaweiProductInfo>>) {
        this.callback = callback;
        requestNextBatch()
    }

    private fun requestNextBatch() {

        val pair : MRGSPair<Int, List<String>>? = pendingBatches.poll()

        if (pair != null) {
            val req = ProductInfoReq()
            val priceType : Int = pair.first!!
            req.priceType = priceType;
            val productIds : List<String>? = pair.second
            req.productIds = productIds;


            // The listeners hold only the collector and forward to its private handlers, so each
            // response is routed back to this instance.
            client.obtainProductInfo(req).apply {
                addOnSuccessListener(HuaweiSuccessListener(this@HuaweiProductInfoCollector))
                addOnFailureListener(HuaweiFailureListener(this@HuaweiProductInfoCollector))
            }
        } else {
            callback?.onSuccess(productInfos);
        }
    }


    private fun handleProductInfoResult(result: ProductInfoResult?) {
        // A null result adds nothing but still moves on to the next batch.
        if (result != null) {
            val skuList = result.productInfoList
            for (product in skuList) {
                productInfos.add(HuaweiProductInfo(product))
            }
        }
        requestNextBatch()
    }

    private fun handleProductInfoError(e: Exception) {
        MRGSLog.d("MRGSBillingCollector Error loading skuDetails: $e");
        // The error always carries code 1 and the exception message, whatever the cause.
        val error: MRGSError =
            MRGSBillingError.MRGSBillingError(
                1,
                e.message
            )
        callback?.onFailed(error)
    }


    companion object {
        private const val SINGLE_BATCH_SIZE = 350
    }


    internal class HuaweiFailureListener(private val collector: HuaweiProductInfoCollector) : OnFailureListener {

        override fun onFailure(e: Exception) {
            collector.handleProductInfoError(e)
        }

    }

    internal class HuaweiSuccessListener(private val collector: HuaweiProductInfoCollector) : OnSuccessListener<ProductInfoResult> {

        override fun onSuccess(productInfoResult: ProductInfoResult?) {
            collector.handleProductInfoResult(productInfoResult)
        }

    }

}
