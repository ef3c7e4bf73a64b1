/*
 * Supplies the Huawei open device id as an IdProvider. Availability is computed once, on first
 * read: the OpenDevice class must be on the classpath and Huawei Mobile Services must report
 * success. getOrRequest runs an OdidRequest on the IO dispatcher only when the provider is
 * available and no idInfo is held yet; otherwise it returns the held idInfo.
 */
package com.braviria.internal

import android.content.Context

import com.braviria.internal.identifier.IdProvider
import com.braviria.internal.identifier.IdProvider.IdInfo
import com.huawei.hms.api.HuaweiApiAvailability

import kotlinx.coroutines.withContext

internal class HuaweiOdidProvider(val context: Context) : IdProvider {

    private val availableLazy: Lazy<Boolean> = lazy { isHmsOpenDeviceAvailable() }

    @Volatile
    var idInfo: IdInfo? = null

    override val isAvailable: Boolean get() = availableLazy.value

    override val idLast: String? get() = idInfo?.id

    /**
     * With no id yet, tracking counts as limited.
     */
    override val isLimitAdTracking: Boolean get() = idInfo?.isLimitAdTracking ?: true

    override suspend fun getOrRequest(): IdInfo? =
        if (availableLazy.value && idInfo == null) {
            // The result is returned to the caller, but this method never assigns idInfo itself.
            withContext(ioDispatcher.value) { OdidRequest(this@HuaweiOdidProvider).request() }
        } else idInfo

    private fun isHmsOpenDeviceAvailable(): Boolean =
        try {
            with(ClassPresenceChecker) {
                // 0 is the success result of the availability check
                isPresent("com.huawei.hms.opendevice.OpenDevice")
                        && HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == 0
            }
        } catch (e: Throwable) {
            // Any failure, including a missing HMS class, makes availability false for this
            // provider's whole lifetime, because the lazy caches that result.
            Logger2.CORE.logInfo { "ODID is not available, cause: $e" }
            false
        }
}
