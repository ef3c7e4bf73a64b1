/*
 * Turns ad waterfall configuration and statistics into flat key-value maps for metrics logging.
 * buildMetrics merges preload and lazy placements into one map keyed by placement id, each tagged
 * with whether it is lazy. buildPlacementMetrics then reads that placement's counters from the
 * stats, rounds averages and eCPM values to two decimals and drops any null entries.
 * LogDescriptors pair each ad cache type's string key with its logging category.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.Category
import com.google.gson.Gson
import kotlin.math.round

internal object MetricsMapper {

    internal object LogDescriptors {

        val interstitial = LogDescriptor(
            AdCacheType.INTERSTITIAL.toString(),
            Category("AD-REPO-METRICS-ITT")
        )
        val rewarded = LogDescriptor(
            AdCacheType.REWARDED.toString(),
            Category("AD-REPO-METRICS-REW")
        )
        val appOpen = LogDescriptor(
            AdCacheType.APP_OPEN.toString(),
            Category("AD-REPO-METRICS-APO")
        )
        val bannerPhone = LogDescriptor(
            AdCacheType.BANNER_PHONE.toString(),
            Category("AD-REPO-METRICS-BAN-PHONE")
        )
        val bannerTablet = LogDescriptor(
            AdCacheType.BANNER_TABLET.toString(),
            Category("AD-REPO-METRICS-BAN-TABLET")
        )
        val bannerMrec = LogDescriptor(
            AdCacheType.BANNER_MREC.toString(),
            Category("AD-REPO-METRICS-BAN-MREC")
        )
        val bannerAdaptive = LogDescriptor(
            AdCacheType.BANNER_ADAPTIVE.toString(),
            Category("AD-REPO-METRICS-BAN-ADAPTIVE")
        )
        val nativeCustom = LogDescriptor(
            AdCacheType.NATIVE_CUSTOM.toString(),
            Category("AD-REPO-METRICS-NAT-C")
        )
        val nativeSimple = LogDescriptor(
            AdCacheType.NATIVE_SIMPLE.toString(),
            Category("AD-REPO-METRICS-NAT-S")
        )
    }

    data class LogDescriptor(val key: String, val category: Category)

    val gson = Gson()

    /**
     * Pairs a placement's settings with whether it came from the lazy placement map.
     */
    internal data class PlacementConfiguration(
        val metrics: Placement,
        val lazy: Boolean
    )

    /**
     * kotlin.math.round sends halves to the even neighbour, so 0.125 becomes round(12.5) = 12.0
     * and then 0.12, while 1.2367 becomes 124.0 and then 1.24.
     */
    fun roundToCents(value: Double): Double = round(value * 100.0) / 100.0

    internal fun buildMetrics(configurationMetrics: ConfigurationMetrics): Map<String, PlacementConfiguration> {
        val preloadMetrics = configurationMetrics.placements.mapValues { PlacementConfiguration(it.value, false) }
        val lazyMetrics = configurationMetrics.lazyPlacements.mapValues { PlacementConfiguration(it.value, true) }
        // With map plus, the right-hand map wins on a shared id, so a placement listed both ways
        // ends up marked lazy.
        return preloadMetrics + lazyMetrics
    }

    fun buildPlacementMetrics(
        stats: WaterfallStats,
        placementId: String,
        placement: Placement,
        lazy: Boolean
    ): Map<String, Any?> {
        // If the stats hold nothing for this id, a freshly built PlacementMetrics is used instead,
        // so a map is still produced.
        val placementMetrics = stats.placementMetrics[placementId] ?: PlacementMetrics()
        val metricsToLog = mutableMapOf<String, Any?>(
            "placement" to placementId,
            "lazy" to lazy,
            "single_load" to placement.singleLoad,
            "fill_on_close" to placement.fillOnClose,
            "attempts" to placementMetrics.attempts,
            "fills" to placementMetrics.fills,
            "no_fills" to placementMetrics.noFills,
            "failures" to placementMetrics.failures,
            "load_latency_avg_ms" to placementMetrics.loadLatencyAverageMillis?.let { roundToCents(it) },
            "load_latency_max_ms" to placementMetrics.loadLatencyMaxMillis,
            "ecpm_avg" to placementMetrics.ecpmAddedAverage?.let { roundToCents(it) },
            "ecpm_min" to placementMetrics.ecpmAddedMin?.let { roundToCents(it) },
            "ecpm_max" to placementMetrics.ecpmAddedMax?.let { roundToCents(it) }
        )
        // Optional values such as the latency average or eCPM figures are left out of the result
        // entirely rather than logged as null.
        metricsToLog.removeNulls()
        return metricsToLog
    }

    fun MutableMap<String, Any?>.removeNulls() {
        // removeAll on the entries view deletes matching pairs from the map itself, so the
        // caller's map changes in place.
        entries.removeAll(::isNullEntry)
    }

    fun isNullEntry(entry: MutableMap.MutableEntry<String, Any?>) = entry.value == null
}
