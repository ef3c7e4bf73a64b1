package com.weldedor.android.caldedex.core.internal

/**
 * Cache type of the ad repository, instance caching and targeting sequences of the init answer.
 */
enum class AdCacheType {
    BANNER, BANNER_MREC, BANNER_ADAPTIVE, BANNER_TABLET, BANNER_PORTRAIT, LEADERBOARD, MREC,
    INTERSTITIAL, REWARDED, APP_OPEN, NATIVE_COMPACT, NATIVE_STANDARD, NATIVE_SMALL,
}
