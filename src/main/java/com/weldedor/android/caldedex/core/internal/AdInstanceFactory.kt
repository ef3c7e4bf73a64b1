/*
 * Builds and shares one ad-cache object per ad type, so every caller asking for the same type gets
 * the same instance. A request is turned into a string key. That key is looked up in a
 * process-wide map first. On a miss, a named set is chosen for the concrete format and a cache
 * limit is taken from the matching adapter config. The cache instance is then wired to this
 * factory's collaborators.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.Native
import java.util.concurrent.ConcurrentHashMap

internal class AdInstanceFactory(
    private val sequentialSystem: AdapterLifecycle,
    private val choiceSystem: AdRepository,
    private val operationPartial: AdRepositoryDebugSource,
) {
    /**
     * Returns the cached object for this type's key. Otherwise it builds one. Once a key is
     * stored, later calls return that object and ignore this factory's own constructor
     * dependencies.
     */
    fun getOrCreateInstance(kSuspendFn: AdCacheType): AdCache {
        // The string form is the identity for both the shared map and the adapter-config match
        // below, so two types with equal strings share one instance.
        val keyInstance = kSuspendFn.toString()
        return cache[keyInstance] ?: run {
            val primaryPairsExact = when (kSuspendFn) {
                is AdCacheType.Banner -> when (kSuspendFn.format) {
                    AdCacheType.AdFormat.BannerMrec -> NamedSortedSet("BannerMrec")
                    AdCacheType.AdFormat.BannerTablet -> NamedSortedSet("BannerTablet")
                    AdCacheType.AdFormat.BannerPhone -> NamedSortedSet("BannerPhone")
                    is AdCacheType.AdFormat.BannerAdaptive -> NamedSortedSet("BannerAdaptive")
                }
                is AdCacheType.FullScreen -> when (kSuspendFn.format) {
                    AdCacheType.PlacementFormat.Interstitial -> NamedSortedSet("Interstitial")
                    AdCacheType.PlacementFormat.Rewarded -> NamedSortedSet("Rewarded")
                    AdCacheType.PlacementFormat.AppOpen -> NamedSortedSet("AppOpen")
                }
                is AdCacheType.NativeAd -> when (kSuspendFn.size) {
                    Native.Size.COMPACT -> NamedSortedSet("NativeCompact")
                    Native.Size.STANDARD -> NamedSortedSet("NativeStandard")
                }
            }
            // Picks the first adapter whose ad type renders to the same string as the key. If none
            // match, cache rules stay null.
            val adapterConfig =
                SdkConfig.state.adapters.firstOrNull { it.adType.toString() == keyInstance }
            val cacheRules = adapterConfig?.cacheRules
            val instance = AdInstance(
                configuration = primaryPairsExact,
                maxCaches = cacheRules?.max ?: DEFAULT_MAX_CACHES,
                adCacheType = kSuspendFn,
                loadingSystem = sequentialSystem,
                contextProvider = CoroutineContextProvider(),
                mediationStore = choiceSystem,
                session = operationPartial.sessionFor(kSuspendFn),
            )
            // Two threads can both miss and build an instance. putIfAbsent keeps whichever was
            // stored first and returns it, so the losing instance is discarded and both callers
            // get the stored one.
            cache.putIfAbsent(keyInstance, instance) ?: instance
        }
    }

    companion object {
        private const val DEFAULT_MAX_CACHES = 10

        /**
         * Lives in the companion object, so the map is shared by every factory instance for the
         * life of the process.
         */
        private val cache = ConcurrentHashMap<String, AdCache>()
    }
}
