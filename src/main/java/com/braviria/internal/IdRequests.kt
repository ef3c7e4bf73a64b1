/*
 * Reads device ids from their sources and keeps each answer in its provider for later reads. The
 * advertising id comes from the device settings at once. The app set id and the open device id
 * arrive through task listeners that resume a suspended call. The OAID is asked for on the I/O
 * dispatcher only while none is kept, and each failure is logged and reads as null.
 */
package com.braviria.internal

import android.provider.Settings
import com.braviria.internal.identifier.IdProvider
import com.braviria.internal.identifier.IdProvider.IdInfo
import com.google.android.gms.appset.AppSet
import com.huawei.hms.support.api.opendevice.OdidResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** Reads the advertising id and its tracking limit from the device settings, and keeps it in the provider. */
class AdvertisingIdRequest(private val provider: AdvertisingIdProvider) {
    fun request(): IdInfo? = try {
        val resolver = provider.context.contentResolver
        // A missing advertising id reads as an empty string. Any limit_ad_tracking value other
        // than 0 sets the limit, and a missing limit key throws and falls to the null below.
        IdInfo(
            Settings.Secure.getString(resolver, "advertising_id").orEmpty(),
            Settings.Secure.getInt(resolver, "limit_ad_tracking") != 0
        ).also { provider.cachedInfo = it }
    } catch (e: Exception) {
        Logger.CORE.logError(e) { "Couldn't request AFID" }
        null
    }
}

/** Asks Play services for the app set id, and keeps it in the provider. */
class AppSetIdRequest(private val provider: AppSetIdProvider) {
    suspend fun request(): IdInfo? = suspendCoroutine { continuation ->
        try {
            // A success without an id resumes with null and keeps nothing. A failure is logged and
            // resumes with null, so an error doesn't leave the caller suspended.
            AppSet.getClient(provider.context).appSetIdInfo
                .addOnSuccessListener { info ->
                    continuation.resume(info.id?.let { id -> IdInfo(id, false).also { provider.cachedInfo = it } })
                }
                .addOnFailureListener { e ->
                    Logger.CORE.logError(e) { "Couldn't request ASID" }
                    continuation.resume(null)
                }
        } catch (e: Exception) {
            // Whatever getClient or the listener setup throws also resumes with null.
            Logger.CORE.logError(e) { "Couldn't request ASID" }
            continuation.resume(null)
        }
    }
}

/** Huawei's open device id reached the request: the provider keeps it. */
internal class OdidSuccessListener(
    private val provider: HuaweiOdidProvider,
    private val continuation: Continuation<OdidInfo?>,
) : com.huawei.hmf.tasks.OnSuccessListener<OdidResult> {
    override fun onSuccess(result: OdidResult) {
        // The service may answer without an id.
        continuation.resume(result.id?.let { id -> OdidInfo(id, false).also { provider.idInfo = it } })
    }
}

object OdidLogMessages {
    const val requestFailed = "Couldn't request ODID"
}

object TaskFailureMessage : () -> String {
    override fun invoke() = "Couldn't complete the task"
}

/** The OAID of Huawei's ads identifier service. */
internal class OaidProvider(private val context: android.content.Context) : IdProvider {
    @Volatile
    private var idInfo: IdInfo? = null
    private val available by lazy {
        ClassPresenceChecker.isPresent("com.huawei.hms.ads.identifier.AdvertisingIdClient")
    }
    override val isAvailable: Boolean get() = available
    override val idLast: String? get() = idInfo?.id
    /**
     * With no id kept yet, tracking reads as limited.
     */
    override val isLimitAdTracking: Boolean get() = idInfo?.isLimitAdTracking ?: true

    /**
     * Once an id is kept, it is returned without a new request. A failed request keeps nothing, so
     * the next call asks again, and a missing client class gives null.
     */
    override suspend fun getOrRequest(): IdInfo? =
        if (available && idInfo == null) {
            kotlinx.coroutines.withContext(ioDispatcher.value) {
                try {
                    com.huawei.hms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context).let {
                        // A missing id reads as an empty string but still counts as kept.
                        IdInfo(it.id.orEmpty(), it.isLimitAdTrackingEnabled).also { info -> idInfo = info }
                    }
                } catch (e: Exception) {
                    Logger.CORE.logError(e) { "Couldn't request OAID" }
                    null
                }
            }
        } else idInfo
}
