/*
 * Adds tracing headers to each outgoing OkHttp request when the traceability toggle is on;
 * otherwise the request passes through unchanged. When developer settings set a country code, it
 * first overwrites the existing country cookies. It then splits the app key into org and app ids
 * and refreshes the cached advertising id, user id and country from the injected providers.
 * Finally it attaches those values along with the session id, the init status and a new trace id.
 * The cached ids live in the companion object, so all instances share them.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.weldedor.android.caldedex.core.debuggingsuite.debug.DeveloperSettingsHelper
import java.net.CookieManager
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

internal class TraceabilityHeadersInterceptor(
    private val appKey: String,
    private val configRepository: AdvertisingIdProvider,
    private val deviceInfo: UserPropertiesStore,
    private val consentStore: SuspendTask,
    private val cookieManager: CookieManager,
) : Interceptor {
    companion object {
        /**
         * All instances share these values, and every intercept rewrites them before the headers
         * are built.
         */
        private var userId: String = ""
        private var xifa: String = ""
        private var countryIso: String = ""
    }

    private val sessionIdProvider: SessionIdProvider = SdkConfig
    private val initializationStatus: InitializationStatusProvider = ServiceLocator.initializationStatus
    private val traceIdGenerator: TimeSource = MonotonicClock()

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!CaldeDexToggles.isTraceabilityHeadersEnabled) {
            return chain.proceed(chain.request())
        }

        if (CaldeDexToggles.debuggingSuiteDeveloperSettings) {
            val developerSettingsCountryCode = DeveloperSettingsHelper.customCountryCode

            if (developerSettingsCountryCode != null) {
                val cookies = cookieManager.cookieStore.cookies
                val xCountryCookie = cookies.find { it.name == "xcountry" }
                // Only cookies already in the store are edited; no cookie is added when one is
                // absent.
                xCountryCookie?.value = developerSettingsCountryCode

                val xRegionCookie = cookies.find { it.name == "xregion" }
                xRegionCookie?.value = "1"
            }
        }

        // For example, "org1-app-2-android" becomes "org1-app-2" and splits at the first dash into
        // org "org1" and app "app-2". With no dash, both ids equal the whole key.
        val appKeyParts = appKey.replace("-android", "").split("-", limit = 2)
        val x3mOrgId = appKeyParts.first()
        val x3mAppId = appKeyParts.last()

        // Blocks the OkHttp thread until the three suspend lookups finish, so the headers carry
        // the values just fetched.
        runBlocking { updateIdsFromConfigRepositoryAndIabTcfConsentStore() }

        val requestBuilder = chain.request().newBuilder()
        requestBuilder.header("x3m-app-id", x3mAppId)
        requestBuilder.header("x3m-org-id", x3mOrgId)
        requestBuilder.header("x3m-platform", "android")
        requestBuilder.header("x3m-origin", "xmed-1.171.0")
        requestBuilder.header("x3m-xifa", xifa)
        requestBuilder.header("x3m-user-id", userId)
        requestBuilder.header("x3m-country-iso", countryIso)
        requestBuilder.header("x3m-session-id", sessionIdProvider.getName())
        requestBuilder.header("x3m-init", when (initializationStatus.currentStatus()) {
            InitializationStatus.NOT_STARTED, InitializationStatus.IN_PROGRESS -> "pending"
            InitializationStatus.FINISHED -> "ok"
            InitializationStatus.FAILED -> "error"
        })
        requestBuilder.header("x3m-trace-id", traceIdGenerator.nextId())

        return chain.proceed(requestBuilder.build())
    }

    /** Refreshes the cached advertising id, user id and country code sent in the headers. */
    private suspend fun updateIdsFromConfigRepositoryAndIabTcfConsentStore() {
        // A null from any provider becomes an empty header value.
        xifa = configRepository.getAdvertisingId().orEmpty()
        userId = deviceInfo.getUserId().orEmpty()
        countryIso = consentStore.execute().orEmpty()
    }
}
