package com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.caldedex.core.internal.CoroutineContextProvider
import com.weldedor.android.caldedex.core.internal.Partner
import kotlinx.coroutines.withContext

/**
 * Provides debugging status for the "MetaViaAdMob" adapter.
 *
 * The adapter is considered present when
 * "com.google.ads.mediation.facebook.FacebookMediationAdapter" can be loaded; its version is read
 * reflectively from the `ADAPTER_VERSION` field of "com.google.ads.mediation.facebook.BuildConfig".
 *
 * The SDK version is read reflectively from `com.facebook.ads.BuildConfig#VERSION_NAME`.
 *
 * [provideFor] returns an empty list when the debug toggle is off, otherwise a single-element list with the status.
 */
internal class MetaViaAdMobNetworkStatusProvider(
    private val dispatchers: CoroutineContextProvider,
    private val isDebugEnabled: () -> Boolean = { Companion.isMetaViaAdMobDebugEnabled }
) : NetworkStatusProvider {

    // The requests are ignored, so this status is reported whatever was asked for.
    override suspend fun provideFor(requests: List<Partner>): List<NetworkStatus> =
        withContext(dispatchers.workContext.value) {
            // The toggle is read on every call, so a change takes effect without rebuilding the
            // provider.
            if (!this@MetaViaAdMobNetworkStatusProvider.isDebugEnabled.invoke()) {
                emptyList()
            } else {
                listOf(addMetaViaAdMobAdapter())
            }
        }

    companion object {
        /**
         * The getter reads the toggle on each access instead of caching it.
         */
        private val isMetaViaAdMobDebugEnabled: Boolean
            get() = CaldeDexToggles.isMetaViaAdMobDebugEnabled

        /**
         * Builds the adapter status. If the mediation adapter class is not present,
         * returns [NetworkStatus.MissingAdapter]. On any reflective error returns
         * [NetworkStatus.MissingAdapter] with error info.
         */
        @Suppress("TooGenericExceptionCaught")
        private fun addMetaViaAdMobAdapter(): NetworkStatus {
            return try {
                // This only checks that the class loads. The returned class is not used.
                Class.forName("com.google.ads.mediation.facebook.FacebookMediationAdapter")

                // Both versions are getters, so each is read here and falls back to "Unknown" on
                // its own. Missing versions still give Successful.
                NetworkStatus.Successful(
                    id = "MetaViaAdMob",
                    name = "MetaViaAdMob",
                    sdkVersion = SDK_VERSION_NAME,
                    adapterVersion = ADAPTER_VERSION
                )
            } catch (exception: ClassNotFoundException) {
                // An absent adapter is expected, so it logs at debug level. Other failures log as
                // warnings.
                CaldeDexLogger.debug(Category.debuggingSuite) {
                    "MetaViaAdMob adapter not found. Message: ${exception.message}"
                }
                NetworkStatus.MissingAdapter("MetaViaAdMob", "MetaViaAdMob")
            } catch (exception: Exception) {
                CaldeDexLogger.warning(Category.debuggingSuite) {
                    "MetaViaAdMob adapter retrieval error. Message: ${exception.message}"
                }
                NetworkStatus.MissingAdapter(
                    "MetaViaAdMob",
                    "MetaViaAdMob",
                    "Failed to retrieve adapter info."
                )
            }
        }

        /**
         * The SDK version, read reflectively from the `VERSION_NAME` field of [BuildConfig];
         * "Unknown" when it cannot be read.
         */
        private val SDK_VERSION_NAME: String
            get() = try {
                // Any failure, including a missing field or a non-String value, gives "Unknown"
                // instead of failing the status.
                Class.forName("com.facebook.ads.BuildConfig")
                    .getField("VERSION_NAME")
                    .get(null) as String
            } catch (exception: Exception) {
                CaldeDexLogger.warning(Category.debuggingSuite) {
                    "Failed to retrieve MetaViaAdMob SDK version. Message: ${exception.message}"
                }
                "Unknown"
            }

        /**
         * The [ADAPTER_VERSION] is retrieved from reading the `ADAPTER_VERSION` field from MetaViaAdMob BuildConfig class.
         */
        private val ADAPTER_VERSION: String
            get() = try {
                // The class is loaded by name, so a missing adapter surfaces as an exception
                // caught below.
                Class.forName("com.google.ads.mediation.facebook.BuildConfig")
                    .getField("ADAPTER_VERSION")
                    .get(null) as String
            } catch (exception: Exception) {
                CaldeDexLogger.warning(Category.debuggingSuite) {
                    "Failed to retrieve MetaViaAdMob adapter version. Message: ${exception.message}"
                }
                "Unknown"
            }
    }
}
