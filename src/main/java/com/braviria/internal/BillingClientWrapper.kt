/*
 * Reads the Play store account's country through Play Billing. storeCountry builds a billing
 * client and suspends until its setup answers. On OK it hands the wrapped client and the waiting
 * continuation to BillingConfigRunnable; any other setup answer resumes with null. The wrappers
 * read billing's results by reflection, and BillingConfigCallback turns a config answer into the
 * country, or null, for that same suspended call.
 */
package com.braviria.internal

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** Play Billing's client, whose store account's country the SDK reads (by reflection, as billing versions differ). */
class BillingClientWrapper(@JvmField val client: Any) {
    companion object {
        /** The store country, or null when billing can't tell it. */
        suspend fun storeCountry(context: Context): String? {
            // Without the billing library in the app there is no client to build, so the country
            // is null rather than a class-loading error.
            if (!ClassPresenceChecker.isPresent("com.android.billingclient.api.BillingClient")) return null
            val client = BillingClient.newBuilder(context)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener { _, _ -> }
                .build()
            return try {
                // The call stays suspended until a listener resumes the continuation, and a
                // continuation can be resumed only once.
                suspendCoroutine { continuation ->
                    client.startConnection(object : BillingClientStateListener {
                        override fun onBillingSetupFinished(result: BillingResult) {
                            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                                BillingConfigRunnable(BillingClientWrapper(client), continuation).run()
                            } else {
                                continuation.resume(null)
                            }
                        }

                        override fun onBillingServiceDisconnected() {}
                    })
                }
            } finally {
                // Runs once the suspension resumes or the start throws, so the connection is
                // closed on both paths.
                client.endConnection()
            }
        }
    }
}

/** What Play Billing answers a billing config request with. */
fun interface BillingConfigListener {
    fun invoke(result: BillingResultWrapper, config: BillingConfigWrapper?)
}

class BillingResultWrapper(private val result: Any?) {
    /**
     * A null result reads as -1, which is never OK, so a missing result gives no country.
     */
    val responseCode: Int
        get() = result?.run { javaClass.getMethod("getResponseCode").invoke(this) as Int } ?: -1
}

class BillingConfigWrapper(private val config: Any) {
    val countryCode: String?
        get() = config.javaClass.getMethod("getCountryCode").invoke(config) as String?
}

/** Resumes the request with the country, or null when billing answered an error. */
class BillingConfigCallback(private val continuation: Continuation<String?>) : BillingConfigListener {
    override fun invoke(result: BillingResultWrapper, config: BillingConfigWrapper?) {
        // 0 is billing's OK code; any other code, or no config, resumes with null.
        continuation.resume(if (result.responseCode == 0) config?.countryCode else null)
    }
}
