/*
 * Maps each AdCacheType variant to a display label and to an AdType by matching first on the key
 * kind and then on its nested format or size. Neither when has an else branch, so a new variant or
 * enum value stops compilation until it is mapped in both functions.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.Native
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

/**
 * Returns a human-readable label for this ad cache type.
 */
internal fun AdCacheType.toLabel(): String = when (this) {
    is AdCacheType.AdFormatKey -> when (adFormat) {
        is AdCacheType.AdFormat.BannerAdaptive -> "Banner Adaptive"
        AdCacheType.AdFormat.BannerMrec -> "Banner MREC"
        AdCacheType.AdFormat.BannerPhone -> "Banner Phone"
        AdCacheType.AdFormat.BannerTablet -> "Banner Tablet"
    }

    is AdCacheType.PlacementKey -> when (placementFormat) {
        AdCacheType.PlacementFormat.AppOpen -> "App Open"
        AdCacheType.PlacementFormat.Interstitial -> "Interstitial"
        AdCacheType.PlacementFormat.Rewarded -> "Rewarded"
    }

    is AdCacheType.SizeKey -> when (size) {
        Native.Size.COMPACT -> "Native Compact"
        Native.Size.STANDARD -> "Native Standard"
    }
}

/**
 * Converts a cached ad type to the corresponding [AdType].
 */
internal fun AdCacheType.toAdType(): AdType = when (this) {
    is AdCacheType.AdFormatKey -> AdType.BANNER
    is AdCacheType.PlacementKey -> when (placementFormat) {
        // Only placement keys are split by format; every AdFormatKey becomes BANNER and every
        // SizeKey becomes NATIVE, so the label keeps detail the AdType drops.
        AdCacheType.PlacementFormat.Interstitial -> AdType.INTERSTITIAL
        AdCacheType.PlacementFormat.Rewarded -> AdType.REWARDED
        AdCacheType.PlacementFormat.AppOpen -> AdType.APP_OPEN
    }

    is AdCacheType.SizeKey -> AdType.NATIVE
}
