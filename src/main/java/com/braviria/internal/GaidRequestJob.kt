/*
 * Fetches the advertising ID with a blocking call. On success it stores the result in the
 * provider's cache and returns it, and on failure it logs the error and returns null without
 * touching the cache.
 */
package com.braviria.internal

import com.braviria.internal.identifier.IdProvider
import com.google.android.gms.ads.identifier.AdvertisingIdClient

class GaidRequestJob(private val provider: AdvertisingIdProvider2) {

    private val gaidRequestFailedMessage = { "Couldn't request GAID" }

    /**
     * AdvertisingIdClient blocks and must not be called on the main thread, so callers run this on
     * a background dispatcher.
     */
    fun run(): IdProvider.IdInfo? {
        try {
            AdvertisingIdClient.getAdvertisingIdInfo(provider.context).let {
                // A null ID becomes an empty string.
                val idInfo = IdProvider.IdInfo(it.id.orEmpty(), it.isLimitAdTrackingEnabled)
                provider.cachedIdInfo = idInfo
                return idInfo
            }
        } catch (e: Exception) {
            LogCategory.CORE.error(e, gaidRequestFailedMessage)
        }
        return null
    }

}
