/*
 * Holds an optional AdEvent2 list for each ad format, and each list may be null.
 */
package com.weldedor.android.caldedex.core.internal

internal data class EventsSampling(
    val banner: List<AdEvent2>?,
    val interstitial: List<AdEvent2>?,
    val rewarded: List<AdEvent2>?,
    val appOpen: List<AdEvent2>?,
    val `native`: List<AdEvent2>?
)
