package com.weldedor.android.caldedex.core.internal

/**
 * Viewability settings for an ad: how long and how much of it must be in view, how often it is
 * checked, and the error and delay limits.
 */
data class LoadInfo(
    @JvmField val visibleTimeMs: Long,
    @JvmField val intervalMs: Long,
    @JvmField val threshold: SessionReportThreshold,
    @JvmField val useNetworkCallback: Boolean,
    @JvmField val minDelayMs: Long,
    @JvmField val maxDelayMs: Long,
    @JvmField val timeoutMs: Long?,
) {
    companion object {
        /** One second with half the ad in view, checked every 100 ms. */
        @JvmField
        val DEFAULT = LoadInfo(
            visibleTimeMs = 1000,
            intervalMs = 100,
            threshold = SessionReportThreshold.PercentThreshold(0.5f),
            useNetworkCallback = false,
            minDelayMs = 1000,
            maxDelayMs = 1000,
            timeoutMs = null,
        )
    }
}
