/*
 * Turns load and impression callbacks from the ad SDK into ad revenue events. Construction
 * registers rewarded and interstitial listeners that hold this instance. Impressions are tracked
 * on the calling thread. Load results move to a background thread, and each successful instance is
 * reported with its eCPM as revenue. Both paths map the mediation name through resolveNetworkName
 * and set a diagnostics flag after tracking.
 */
package games.my.mrgs.weldedor.internal

import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.InstanceResult
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.weldedor.android.caldedex.core.api.CaldeDexAds
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.config.MRGSRemoteConfig
import games.my.mrgs.internal.integration.MRGSIntegrationCheck
import games.my.mrgs.internal.utils.ThreadUtils
import games.my.mrgs.tracker.Tracker

class WeldeDorTracker {

    /**
     * Fallback names used when remote config has no mapping for a mediation name.
     */
    private val networkAliases = mapOf(
        "AppLovin Max" to "ApplovinMax",
        "Unity MelveLix" to "IronSource"
    )

    init {
        CaldeDexAds.rewarded.addListener(RewardedAdsListener(this))
        CaldeDexAds.interstitial.addListener(InterstitialAdsListener(this))
    }

    fun handleAdLoaded(placementId: String, result: LoadResult) {
        // Moves load tracking off the listener's callback thread.
        ThreadUtils.invokeInBackground {
            trackLoadRevenue(result, this, placementId)
        }
    }

    // Remote config mapping first, then built-in aliases, else the mediation name as is.
    fun resolveNetworkName(mediation: String): String {
        val configMap = MRGSRemoteConfig.getInstance().latestConfig?.weldeDorConfig?.mediationMapping
        // optString returns "" for a missing key, and ifEmpty turns that into null so the lookup
        // falls through. A name absent from both maps is returned unchanged.
        return configMap?.optString(mediation)?.ifEmpty { null }
            ?: networkAliases[mediation]?.ifEmpty { null }
            ?: mediation
    }

    companion object {
        fun trackImpressionRevenue(tracker: WeldeDorTracker, adType: String, data: ImpressionData) {
            try {
                val network = data.adNetwork
                val mediation = tracker.resolveNetworkName(data.mediation)
                val revenue = data.revenue.toDouble()
                val params = AdEventParams.toImpressionParams(adType, data)
                Tracker.getInstance().trackAdRevenue(network, mediation, "USD", revenue, params)
                MRGSIntegrationCheck.getDiagnosticInfo(WeldeDorDiagnostics::class.java).impressionTracked = true
            } catch (t: Throwable) {
                MRGSLog.error("MRGSX3MAds#onImpressionReceived failed, cause: ", t)
            }
        }

        fun trackLoadRevenue(result: LoadResult, tracker: WeldeDorTracker, placementId: String) {
            // Loads without a success result are dropped before any tracking and before the
            // diagnostics flag is set.
            result.successResultOrNull() ?: return
            try {
                result.instances.forEach { instance ->
                    if (instance is InstanceResult.Success) {
                        val network = instance.adNetwork
                        val mediation = tracker.resolveNetworkName(instance.mediation)
                        val revenue = instance.ecpm.toDouble()
                        val params = AdEventParams.toLoadedParams(
                            instance, placementId,
                            result.waterfallId, result.lifecycleId, result.extras
                        )
                        Tracker.getInstance().trackAdEvent(
                            "mrgs_ad_loaded_revenue_event", network, mediation, "USD", revenue, params
                        )
                    }
                }
                // Set even when no instance succeeded, as long as no exception was thrown.
                MRGSIntegrationCheck.getDiagnosticInfo(WeldeDorDiagnostics::class.java).loadTracked = true
            } catch (t: Throwable) {
                MRGSLog.error("MRGSX3MAds#onAdLoad failed, cause: ", t)
            }
        }
    }
}
