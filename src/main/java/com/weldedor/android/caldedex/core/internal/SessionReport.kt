package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

/** The sessions of a time frame: how many, how long, and per ad type what was shown. */
internal data class SessionReport(
    val sampleCount: Int,
    val adTypeDurationMillis: Long,
    val testTypeDurationMillis: Long,
    val byAdType: Map<AdType, AdTypeStats>,
) {
    data class AdTypeStats(val impressions: Int, val cpm: Double, val classification: Int?, val viewTime: Long?)
}
