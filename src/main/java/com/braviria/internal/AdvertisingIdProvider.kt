/*
 * Reports whether an advertising ID can be read from the device's secure settings, and hands out
 * or requests it. The availability check runs lazily, once, on the first read of isAvailable.
 * getOrRequest returns cachedInfo without a request when the ID is unavailable or already cached.
 * Otherwise it runs an AdvertisingIdRequest for this provider on `dispatcher`.
 */
package com.braviria.internal

import android.content.Context
import android.provider.Settings
import com.braviria.internal.identifier.IdProvider
import com.braviria.internal.identifier.IdProvider.IdInfo
import kotlinx.coroutines.withContext

public class AdvertisingIdProvider(public val context: Context) : IdProvider {

    @Volatile
    public var cachedInfo: IdInfo? = null

    /**
     * Kotlin's default lazy is synchronized, so checkAdvertisingId runs at most once per provider.
     */
    private val availability = lazy { checkAdvertisingId(this) }

    override val idLast: String?
        get() = cachedInfo?.id

    override val isLimitAdTracking: Boolean
        get() = cachedInfo?.isLimitAdTracking ?: true

    override val isAvailable: Boolean
        get() = availability.value

    override suspend fun getOrRequest(): IdInfo? {
        return if (!isAvailable || cachedInfo != null) {
            cachedInfo
        } else {
            withContext(dispatcher) { AdvertisingIdRequest(this@AdvertisingIdProvider).request() }
        }
    }
}

private fun checkAdvertisingId(provider: AdvertisingIdProvider): Boolean {
    return try {
        // The read values are discarded; only the existence of both settings matters. getInt
        // throws SettingNotFoundException when "limit_ad_tracking" is missing, which yields false.
        provider.context.contentResolver.apply {
            Settings.Secure.getString(this, "advertising_id")
            Settings.Secure.getInt(this, "limit_ad_tracking")
        }
        true
    } catch (exception: Settings.SettingNotFoundException) {
        Logger.CORE.log { "AFID is not available, cause: $exception" }
        false
    }
}
