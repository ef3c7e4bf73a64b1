package com.weldedor.android.caldedex.core.internal

/**
 * The ad repository's part of an event's session scope (`sns.ar`): its uptime and the status of
 * each cache, by the cache's name (its [AdCacheType] key).
 */
internal data class SessionCache(
    val uptimeMillis: Long?,
    val banner: AdTypeStatusDto?,
    val mediumRectangle: AdTypeStatusDto?,
    val interstitial: AdTypeStatusDto?,
    val rewarded: AdTypeStatusDto?,
    val mixedRewarded: AdTypeStatusDto?,
    val mediatorRewarded: AdTypeStatusDto?,
    val mediatorInterstitial: AdTypeStatusDto?,
    val mediatorFollowOnRewarded: AdTypeStatusDto?,
    val mediatorFollowOnInterstitial: AdTypeStatusDto?,
)
