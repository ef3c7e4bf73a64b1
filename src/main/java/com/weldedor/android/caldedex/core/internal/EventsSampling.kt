package com.weldedor.android.caldedex.core.internal

/**
 * One event list per ad format; any format may be null independently.
 */
internal data class EventsSampling(
    val banner: List<AdEvent>?,
    val interstitial: List<AdEvent>?,
    val rewarded: List<AdEvent>?,
    val appOpen: List<AdEvent>?,
    val `native`: List<AdEvent>?
)
