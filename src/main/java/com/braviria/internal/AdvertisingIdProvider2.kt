/*
 * Supplies the Google Play services advertising ID through IdProvider. Whether it can be used is
 * decided once: the AdvertisingIdClient class must be present and Play services must report
 * SUCCESS. getOrRequest runs GaidRequestJob on HashUtils.dispatcher only while nothing is cached,
 * and that job writes cachedIdInfo itself. idLast and isLimitAdTracking read only that cache.
 */
package com.braviria.internal

import android.content.Context
import com.braviria.internal.identifier.IdProvider
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.withContext

class AdvertisingIdProvider2(val context: Context) : IdProvider {

    @Volatile
    var cachedIdInfo: IdProvider.IdInfo? = null
    /**
     * The lazy check runs once, so an availability failure stays false for the life of this
     * provider.
     */
    private val isAvailableLazy = lazy { checkGmsAvailable() }

    override val idLast get() = cachedIdInfo?.id

    override val isAvailable get() = isAvailableLazy.value

    /**
     * Until an ID has been fetched, tracking counts as limited.
     */
    override val isLimitAdTracking get() = cachedIdInfo?.isLimitAdTracking ?: true

    override suspend fun getOrRequest(): IdProvider.IdInfo? {
        // A failed request leaves the cache null, so the next call tries again.
        if (isAvailableLazy.value && cachedIdInfo == null) {
            return withContext(HashUtils.dispatcher.value) {
                GaidRequestJob(this@AdvertisingIdProvider2).run()
            }
        }
        return cachedIdInfo
    }

    companion object {

        private const val CLASS_ADVERTISING_ID_CLIENT = "com.google.android.gms.ads.identifier.AdvertisingIdClient"

        private fun AdvertisingIdProvider2.checkGmsAvailable() = try {
            ClassPresenceChecker.isPresent(AdvertisingIdProvider2.CLASS_ADVERTISING_ID_CLIENT) &&
                    ConnectionResult.SUCCESS == GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        } catch (e: Throwable) {
            LogCategory.CORE.warn {
                gaidUnavailableMessage(e)
            }
            false
        }

        private fun gaidUnavailableMessage(cause: Throwable) = "GAID is not available: cause: $cause"

    }

}
