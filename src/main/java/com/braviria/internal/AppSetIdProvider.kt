/*
 * Decides whether the app set ID can be obtained, and serves it from cache or through an
 * AppSetIdRequest. The same lazy, once-only availability check and cache-first getOrRequest apply
 * here. Availability needs two things: the AppSet class present on the classpath, and Google Play
 * services reporting SUCCESS for this context.
 */
package com.braviria.internal

import android.content.Context
import com.braviria.internal.identifier.IdProvider
import com.braviria.internal.identifier.IdProvider.IdInfo
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.withContext

public class AppSetIdProvider(public val context: Context) : IdProvider {

    @Volatile
    public var cachedInfo: IdInfo? = null

    private val availability = lazy { checkAppSetId(this) }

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
            withContext(dispatcher) { AppSetIdRequest(this@AppSetIdProvider).request() }
        }
    }
}

private fun checkAppSetId(provider: AppSetIdProvider): Boolean {
    return try {
        // The && short-circuits, so GoogleApiAvailability is never queried when the class is
        // absent.
        ClassPresenceChecker.isPresent("com.google.android.gms.appset.AppSet") &&
            GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(provider.context) == ConnectionResult.SUCCESS
    } catch (throwable: Throwable) {
        Logger.CORE.log { "ASID is not available, cause: $throwable" }
        false
    }
}
