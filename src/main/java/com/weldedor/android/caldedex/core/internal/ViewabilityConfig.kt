/*
 * Gson-filled viewability settings converted by toConfig into a LoadInfo, where missing JSON keys
 * fall back to LoadInfo.DEFAULT, false or min_view_time.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal class ViewabilityConfig {

    @SerializedName("min_view_time")
    private var minViewTime: Long = 0

    @SerializedName("interval")
    private var interval: Long? = null

    @SerializedName("min_view_perc")
    private var minViewPerc: Float? = null

    @SerializedName("min_view_points")
    private var minViewPoints: Long? = null

    @SerializedName("use_network_callback")
    private var useNetworkCallback: Boolean? = null

    @SerializedName("view_error_threshold")
    private var viewErrorThreshold: Long? = null

    @SerializedName("close_error_threshold")
    private var closeErrorThreshold: Long? = null

    @SerializedName("iaf_delay_between_ads")
    private var iafDelayBetweenAds: Long? = null

    /**
     * Both delay bounds reuse minViewTime when their keys are absent, e.g. min_view_time 1000
     * alone yields visibleTimeMs, minDelayMs and maxDelayMs of 1000 and a null timeoutMs.
     */
    fun toConfig() = LoadInfo(
        visibleTimeMs = minViewTime,
        intervalMs = interval ?: LoadInfo.DEFAULT.intervalMs,
        threshold = when {
            // Points win over percent when both are present; e.g. min_view_points 3 with
            // min_view_perc 50 gives PointsThreshold(3).
            minViewPoints != null -> SessionReportThreshold.PointsThreshold(minViewPoints!!)
            minViewPerc != null -> SessionReportThreshold.PercentThreshold(minViewPerc!!)
            else -> LoadInfo.DEFAULT.threshold
        },
        useNetworkCallback = useNetworkCallback ?: false,
        minDelayMs = viewErrorThreshold ?: minViewTime,
        maxDelayMs = closeErrorThreshold ?: minViewTime,
        timeoutMs = iafDelayBetweenAds,
    )
}
