/*
 * Routes upload responses for purchase requests into validated-purchase events. register must run
 * before anything is handled: it registers one transfer-manager delegate per key in the parser
 * map. When an upload under that key finishes with a non-empty body and its POST params mark
 * statOnly as true, the matching parser builds a ValidatedPurchase, which is dispatched through
 * CoreDispatcher. Parse and dispatch errors are logged rather than rethrown, and failed uploads
 * produce nothing.
 */
package games.my.mrgs.internal.metrics

import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSMap
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.MRGSTransferManager
import games.my.mrgs.internal.bus.CoreDispatcher

private const val TAG = "MRGSMetricsCenter"

@RestrictTo(RestrictTo.Scope.LIBRARY)
class MetricsCenterKt {
    /**
     * Maps a delegate key to the parser for its responses; it is fixed once constructed.
     */
    private val purchaseParsers: Map<String, PurchaseResponseParser>

    constructor() {
        // By default only the "payments_android_purchase" key is handled, and it uses the Google
        // parser.
        purchaseParsers = mapOf("payments_android_purchase" to GooglePurchaseResponseParser())
    }

    @VisibleForTesting
    constructor(parsers: Map<String, PurchaseResponseParser>) {
        purchaseParsers = parsers
    }

    fun register(core: MRGServiceImpl) {
        val purchaseParsers = purchaseParsers
        for ((key, value) in purchaseParsers) {
            core.registerTransferManagerDelegate(key, object : MRGSTransferManager.MRGSTransferManagerDelegate {
                override fun uploadFinished(loadData: String?, uploadParams: MRGSMap?) {
                    if (loadData.isNullOrEmpty()) {
                        return
                    }
                    // Only responses of statistic-only requests are handled
                    if (uploadParams != null && uploadParams.getFromPath("POST", "statOnly") == true) {
                        try {
                            CoreDispatcher.dispatchValidatedPurchase(value.parse(loadData, uploadParams))
                        } catch (e: Throwable) {
                            MRGSLog.error("$TAG couldn't handle $key response, cause: ", e)
                        }
                    }
                }

                // Failed uploads are ignored and never produce an event.
                override fun uploadFailed(requestParams: MRGSMap?, error: String?, parameters: MRGSMap?) {}
            })
        }
    }
}
