package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.Native

/**
 * The key of one cache of the ad repository (and of the instance caching and targeting sequences
 * of the init answer): a banner format, a fullscreen placement format or a native size. Its string
 * is the cache's name in the reports and in the config lookups. The upper-case names (the init
 * answer's sections) and the lower-case ones (the session scope's report) name the same keys.
 */
sealed class AdCacheType(private val key: String) {
    final override fun toString(): String = key

    data class AdFormatKey(val format: AdFormat) : AdCacheType(format.key) {
        val adFormat: AdFormat get() = format
    }

    /** A fullscreen format; a [variant] names a mixed or mediator cache of it. */
    data class PlacementKey(val format: PlacementFormat, val variant: String? = null) :
        AdCacheType(variant?.plus(format.name) ?: format.name.replaceFirstChar { it.lowercase() }) {
        val placementFormat: PlacementFormat get() = format
    }

    data class SizeKey(val size: Native.Size) :
        AdCacheType("native" + size.name.lowercase().replaceFirstChar { it.uppercase() })

    sealed class AdFormat(internal val key: String) {
        data object BannerPhone : AdFormat("banner")
        data object BannerTablet : AdFormat("leaderboard")
        data object BannerMrec : AdFormat("mediumRectangle")
        data class BannerAdaptive(val maxWidth: Int?) : AdFormat("adaptiveBanner")

        companion object {
            val Phone: AdFormat get() = BannerPhone
            val Tablet: AdFormat get() = BannerTablet
            val Mrec: AdFormat get() = BannerMrec
            fun Adaptive(maxWidth: Int?): AdFormat = BannerAdaptive(maxWidth)
        }
    }

    enum class PlacementFormat { Interstitial, Rewarded, AppOpen }

    companion object {
        @JvmField val BANNER: AdCacheType = AdFormatKey(AdFormat.BannerPhone)
        @JvmField val BANNER_PORTRAIT: AdCacheType = BANNER
        @JvmField val BANNER_TABLET: AdCacheType = AdFormatKey(AdFormat.BannerTablet)
        @JvmField val LEADERBOARD: AdCacheType = BANNER_TABLET
        @JvmField val MREC: AdCacheType = AdFormatKey(AdFormat.BannerMrec)
        @JvmField val BANNER_MREC: AdCacheType = MREC
        @JvmField val BANNER_ADAPTIVE: AdCacheType = AdFormatKey(AdFormat.BannerAdaptive(null))
        @JvmField val INTERSTITIAL: AdCacheType = PlacementKey(PlacementFormat.Interstitial)
        @JvmField val REWARDED: AdCacheType = PlacementKey(PlacementFormat.Rewarded)
        @JvmField val APP_OPEN: AdCacheType = PlacementKey(PlacementFormat.AppOpen)
        @JvmField val NATIVE_COMPACT: AdCacheType = SizeKey(Native.Size.COMPACT)
        @JvmField val NATIVE_SMALL: AdCacheType = NATIVE_COMPACT
        @JvmField val NATIVE_STANDARD: AdCacheType = SizeKey(Native.Size.STANDARD)

        val banner get() = BANNER
        val mediumRectangle get() = MREC
        val interstitial get() = INTERSTITIAL
        val rewarded get() = REWARDED
        val mixedRewarded: AdCacheType = PlacementKey(PlacementFormat.Rewarded, "mixed")
        val mediatorRewarded: AdCacheType = PlacementKey(PlacementFormat.Rewarded, "mediator")
        val mediatorInterstitial: AdCacheType = PlacementKey(PlacementFormat.Interstitial, "mediator")
        val mediatorFollowOnRewarded: AdCacheType = PlacementKey(PlacementFormat.Rewarded, "mediatorFollowOn")
        val mediatorFollowOnInterstitial: AdCacheType = PlacementKey(PlacementFormat.Interstitial, "mediatorFollowOn")
    }
}
