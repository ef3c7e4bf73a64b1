/*
 * Keeps one session handler per ad cache type, starts each handler from a repository config and
 * builds metrics snapshots from them. refresh records the first refresh time, maps the banner size
 * to an ad format, and splits each phone-format config in two before starting a loader for every
 * resulting config. snapshot reads that recorded time and the loaders' current sessions, and
 * returns null until refresh has run once. On a refresh with the metrics toggle on and no emitter
 * yet, an emitter is created; its loop is given a provider that reads snapshot.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.Banner
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class AdRepository2(
    private val bannerSizeProvider: BannerSizeProvider,
) : AdRepositoryDebugSource {

    private val clock: Clock = BidderNetwork()
    private val loaderFactory: (AdCacheType) -> AdSessionHandler = { createLoader(clock, it) }
    private val metricsEmitterFactory: (() -> AdRepoMetricsSnapshot?) -> CacheSnapshotLogger = ::createMetricsEmitter
    /**
     * Filled lazily by getLoader and never cleared, so each cache type keeps the handler that was
     * first stored for it.
     */
    private val loaders = ConcurrentHashMap<AdCacheType, AdSessionHandler>()
    /**
     * Long.MIN_VALUE means refresh has never run; refresh replaces it once with the clock time of
     * the first call.
     */
    private val refreshStartTime = AtomicLong(Long.MIN_VALUE)
    private var metricsEmitter: CacheSnapshotLogger? = null

    private companion object {
        private val MIN_VALUE = Long.MIN_VALUE

        private fun createLoader(clock: Clock, adCacheType: AdCacheType): AdMetricsCollector {
            return AdMetricsCollector(adCacheType, clock)
        }

        private fun createMetricsEmitter(snapshotProvider: () -> AdRepoMetricsSnapshot?): CacheSnapshotLogger {
            return CacheSnapshotLogger(snapshotProvider)
        }
    }

    override fun getLoader(adCacheType: AdCacheType): AdSessionHandler {
        // If two threads miss the lookup at once, putIfAbsent keeps the first stored handler and
        // both callers get it; the other new handler is discarded.
        return loaders[adCacheType] ?: loaderFactory(adCacheType).let { loaders.putIfAbsent(adCacheType, it) ?: it }
    }

    override val snapshot: AdRepoMetricsSnapshot?
        get() {
            if (refreshStartTime.get() == MIN_VALUE) return null
            val elapsed = clock.now() - refreshStartTime.get()
            // Clamps to zero if the clock reads earlier than the start, e.g. start 1000 and now
            // 900 gives 0 rather than -100.
            val elapsedMillis = maxOf(0L, elapsed)
            // Loaders whose getSession returns null are left out of the map.
            val sessions = loaders.map { (adCacheType, loader) ->
                loader.getSession()?.let { adCacheType to it }
            }.filterNotNull().toMap()
            return AdRepoMetricsSnapshot(elapsedMillis, sessions)
        }

    override fun refresh(config: AdRepositoryConfig) {
        val now = clock.now()
        // compareAndSet succeeds only while the sentinel is still set, so later refreshes keep the
        // first start time.
        refreshStartTime.compareAndSet(MIN_VALUE, now)

        // Phone banner configs are split in two: one for the current banner size and one,
        // with all placements loaded lazily, for the alternate size
        val size = if (CaldeDexToggles.isAdRepositoryForceBannerSizePhoneEnabled) Banner.Size.Phone else bannerSizeProvider.getSize()
        val adFormat = when (size) {
            Banner.Size.Phone -> AdCacheType.AdFormat.Phone
            Banner.Size.Tablet -> AdCacheType.AdFormat.Tablet
            Banner.Size.Mrec -> AdCacheType.AdFormat.Mrec
            is Banner.Size.Adaptive -> {
                AdCacheType.AdFormat.Adaptive(size.getMaxWidth())
            }
        }
        val phoneAdCacheType = AdCacheType.AdFormatKey(adFormat)
        // The alternate format is Phone when the current one is Tablet, and Tablet for Phone, Mrec
        // or Adaptive.
        val newAdCacheType = AdCacheType.AdFormatKey(if (adFormat == AdCacheType.AdFormat.Tablet) AdCacheType.AdFormat.Phone else AdCacheType.AdFormat.Tablet)
        val mappedConfig = config.adTypeConfigs.flatMap {
            val adCacheType = it.adType
            // Only AdFormatKey configs with the Phone format are split; every other config passes
            // through unchanged.
            if (adCacheType is AdCacheType.AdFormatKey && adCacheType.format == AdCacheType.AdFormat.Phone) {
                listOf(
                    it.copy(adType = phoneAdCacheType),
                    it.copy(
                        eagerPlacements = emptyList(),
                        lazyPlacements = it.lazyPlacements + it.eagerPlacements
                    ).copy(adType = newAdCacheType)
                )
            } else {
                listOf(it)
            }
        }
        mappedConfig.forEach {
            // getLoader creates the handler on first use for a cache type.
            getLoader(it.adType).start(it)
        }

        if (CaldeDexToggles.adRepoMetricsLogEmitterEnabled && metricsEmitter == null) {
            metricsEmitter = metricsEmitterFactory { snapshot }.also {
                // A loop is launched only when the emitter has no active job.
                if (it.job?.isActive != true) {
                    it.job = it.scope.launch { it.metricsLogEmitterLoop() }
                }
            }
        }
    }
}
