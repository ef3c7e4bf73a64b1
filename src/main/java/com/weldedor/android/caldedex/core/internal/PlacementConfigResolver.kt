/*
 * Chooses the instance cache for an ad placement. If the session has a configuration for that
 * placement, a strategy is picked by placement kind and by format or native size. That strategy is
 * joined with the shared instance store and the configured capacity. Otherwise the default cache
 * is returned.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.Native

internal class PlacementConfigResolver(
    appContext: AppContext,
) {
    fun resolve(placement: AdCacheType): InstanceCache {
        // A null session, a null configurations map or a missing entry all fall back to the
        // default cache, so no strategy is built.
        val placementConfig =
            SdkConfig.session?.configurations?.get(placement)
                ?: return ServiceLocator.defaultInstanceCache.value
        // Any banner format other than Mrec, Tablet and Phone takes the adaptive strategy; a
        // COMPACT SizeKey, for example, takes the compact native one.
        val strategy =
            when (placement) {
                is AdCacheType.AdFormatKey ->
                    when (placement.format) {
                        AdCacheType.AdFormat.BannerMrec -> bannerMrecConfig.value
                        AdCacheType.AdFormat.BannerTablet -> bannerTabletConfig.value
                        AdCacheType.AdFormat.BannerPhone -> bannerPhoneConfig.value
                        else -> bannerAdaptiveConfig.value
                    }
                is AdCacheType.PlacementKey ->
                    when (placement.format) {
                        AdCacheType.PlacementFormat.AppOpen -> appOpenConfig.value
                        AdCacheType.PlacementFormat.Interstitial -> interstitialConfig.value
                        AdCacheType.PlacementFormat.Rewarded -> rewardedConfig.value
                    }
                is AdCacheType.SizeKey ->
                    when (placement.size) {
                        Native.Size.COMPACT -> nativeCompactConfig.value
                        Native.Size.STANDARD -> nativeStandardConfig.value
                    }
            }
        // Example: an Interstitial PlacementKey whose configuration has capacity 3 yields a cache
        // with the interstitial strategy, the shared store and capacity 3.
        return ConfiguredInstanceCache(
            strategy = strategy,
            store = ServiceLocator.instanceStore.value,
            capacity = placementConfig.capacity,
        )
    }

    /**
     * Each strategy is built once, on first use, and is shared by every resolver instance.
     */
    companion object {
        private val interstitialConfig by lazy { SortedNames("Interstitial_Config") }
        private val rewardedConfig by lazy { SortedNames("Rewarded_Config") }
        private val appOpenConfig by lazy { SortedNames("AppOpen_Config") }
        private val bannerPhoneConfig by lazy { SortedNames("BannerPhone_Config") }
        private val bannerTabletConfig by lazy { SortedNames("BannerTablet_Config") }
        private val bannerMrecConfig by lazy { SortedNames("BannerMrec_Config") }
        private val bannerAdaptiveConfig by lazy { SortedNames("BannerAdaptive_Config") }
        private val nativeCompactConfig by lazy { SortedNames("Native_Compact_Config") }
        private val nativeStandardConfig by lazy { SortedNames("Native_Standard_Config") }
    }
}
