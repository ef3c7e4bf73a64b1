/*
 * Backs the inspector by joining the ad request configs in SdkConfig with the live caches held by
 * the instance factory. Reading configurations builds a fresh, sorted snapshot on every access.
 * popCache and popEditAd both take the head entry with poll. popCache releases it and may start an
 * asynchronous refill on the injected scope. popEditAd pushes a copy back with a new eCPM and
 * priority. showAd only delegates to the public full-screen ad singletons.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.adrepository.domain

import android.app.Activity
import com.drabenex.caldedex.core.api.Banner
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.weldedor.android.caldedex.core.api.CaldeDexAds
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.PlacementRepository
import com.weldedor.android.caldedex.core.internal.AdCacheService
import com.weldedor.android.caldedex.core.internal.AdCacheType
import com.weldedor.android.caldedex.core.internal.AdInstanceFactory
import com.weldedor.android.caldedex.core.internal.AdRepositoryFillerCache
import com.weldedor.android.caldedex.core.internal.BannerSizeProvider
import com.weldedor.android.caldedex.core.internal.CacheInstance
import com.weldedor.android.caldedex.core.internal.InternalInstanceInformation
import com.weldedor.android.caldedex.core.internal.SdkConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AdRepositoryInspectorDataProviderDefault(
    private val instanceFactory: AdInstanceFactory,
    private val fillerCache: AdRepositoryFillerCache,
    private val placementRepository: PlacementRepository,
    private val sizeProvider: BannerSizeProvider,
    private val coroutineScope: CoroutineScope
) : AdRepositoryInspectorDataProvider {

    /**
     * Nothing is cached: each read rebuilds every ConfigInfo and snapshots every cache, and
     * subscribeToCacheServices reads it too.
     */
    override val configurations: List<ConfigInfo>
        get() = SdkConfig
            .adRequests
            .configs
            .map { adRequest ->
                val cache = instanceFactory.cacheFor(adRequest.adType)
                ConfigInfo(
                    type = adRequest.adType,
                    autoReloadMinMillis = adRequest.autoReload.min,
                    autoReloadMaxMillis = adRequest.autoReload.max,
                    maxParallelism = adRequest.parallelismConfig.parallelism,
                    placements = mutableListOf<PlacementInfo>().apply {
                        // Eager placements come first with the second argument true, then lazy
                        // ones with false, so the list order follows the config.
                        this += adRequest.eagerPlacements.map { ping ->
                            PlacementInfo(ping.id, true, ping.showLoadingIndicator, ping.fillOnClose)
                        }
                        this += adRequest.lazyPlacements.map { ping ->
                            PlacementInfo(ping.id, false, ping.showLoadingIndicator, ping.fillOnClose)
                        }
                    },
                    cacheCount = cache.size,
                    cachedItems = cache.all.map { instance ->
                        CachedItemInfo(
                            cacheEntryId = instance.entry.id,
                            placementId = instance.entry.placementId,
                            caldeDexConfigName = getPlacementConfigName(instance.entry.placementId),
                            instanceId = instance.adInstance.information.id,
                            expectedInstanceId = instance.entry.selectedInstanceIndex,
                            requestSubNetwork = instance.adInstance.mappedSubNetwork,
                            requestMappingName = instance.adInstance.mapping.name,
                            sessionECPM = instance.adInstance.ecpm,
                            configPriority = instance.adInstance.information.priority
                        )
                    }
                )
            }
            .sortedBy { sortPriority(it.type) }

    /**
     * Eager placements are searched before lazy ones, so the first match by id decides. An unknown
     * placement id gives false.
     */
    override fun isFillOnClose(adType: AdCacheType, placementId: String): Boolean {
        val adRequest = SdkConfig.adRequests.forType(adType)
        return (adRequest.eagerPlacements + adRequest.lazyPlacements).firstOrNull { it.id == placementId }?.fillOnClose
            ?: false
    }

    override fun popCache(adType: AdCacheType) {
        // poll removes the head entry, and an empty cache makes this a no-op.
        instanceFactory.cacheFor(adType).poll()?.let { cached ->
            cached.release()
            val placementId = cached.entry.placementId
            // The refill is launched on the injected scope and is not awaited, so the cache may
            // still be short when this returns.
            if (isFillOnClose(adType, placementId)) coroutineScope.launch {
                fillerCache.requestStoreFor(adType).loadRequest(placementId)
            }
        }
    }

    /**
     * Reuses the polled entry and loadable but replaces the ad instance with a copy. Where the
     * pushed entry lands in the cache is decided by push.
     */
    override fun popEditAd(adType: AdCacheType, ecpm: Float, priority: Int) {
        instanceFactory.cacheFor(adType).also { cache ->
            cache.poll()?.let { cached ->
                val entry = cached.entry
                val loadable = cached.loadable
                val adInstance = cached.adInstance
                // Only the instance's ecpm gets the new value; information.ecpm keeps the
                // original, because copyWithPriority changes priority alone.
                val information = copyWithPriority(cached.adInstance.information, priority)
                adInstance.copy(information = information, ecpm = ecpm).let {
                    cache.push(AdCacheService(entry, loadable, it))
                }
            }
        }
    }

    override fun showAd(activity: Activity, adType: AdCacheType) {
        // Only PlacementKey types are shown; SizeKey and AdFormatKey do nothing. The public getter
        // chooses which ad is shown, not the cache that was inspected.
        if (adType is AdCacheType.PlacementKey) when (adType.format) {
            AdCacheType.PlacementFormat.Interstitial -> CaldeDexAds.getInterstitial()
                .show(activity)

            AdCacheType.PlacementFormat.Rewarded -> CaldeDexAds.getRewarded().show(activity)
            AdCacheType.PlacementFormat.AppOpen -> CaldeDexAds.getAppOpen().show(activity)
        }
    }

    /**
     * Lower values sort first. On a device resolving to Phone: Interstitial 0, Rewarded 1, AppOpen
     * 2, Phone banner 10, Native 12, SizeKey 20, Tablet banner 30 and Other 31. On a Tablet
     * device, Phone and Tablet swap between 10 and 30.
     */
    internal fun sortPriority(adType: AdCacheType): Int =
        when (adType) {
            is AdCacheType.PlacementKey -> when (adType.format) {
                AdCacheType.PlacementFormat.Interstitial -> 0
                AdCacheType.PlacementFormat.Rewarded -> 1
                AdCacheType.PlacementFormat.AppOpen -> 2
            }

            is AdCacheType.SizeKey -> 20

            is AdCacheType.AdFormatKey -> {
                // The banner size is resolved only for AdFormatKey, where it lifts the banner
                // format that matches the device to 10.
                val size = resolveBannerSize()
                when (adType.format) {
                    AdCacheType.AdFormat.Phone -> if (size == Banner.Size.Phone) 10 else 30
                    AdCacheType.AdFormat.Tablet -> if (size == Banner.Size.Tablet) 10 else 30
                    is AdCacheType.AdFormat.Native -> 12
                    AdCacheType.AdFormat.Other -> 31
                }
            }
        }

    /**
     * The debug toggle forces Phone whatever the size provider reports.
     */
    private fun resolveBannerSize(): Banner.Size =
        if (CaldeDexToggles.isAdRepositoryForceBannerSizePhoneEnabled()) Banner.Size.Phone
        else sizeProvider.size()

    /**
     * Every property is passed by hand, so a new constructor property of
     * InternalInstanceInformation must be added here too, or this copy will not carry it over.
     */
    private fun copyWithPriority(original: InternalInstanceInformation, newPriority: Int) =
        InternalInstanceInformation(
            id = original.id,
            name = original.name,
            classname = original.classname,
            mediationKey = original.mediationKey,
            reportSubNetwork = original.reportSubNetwork,
            ecpm = original.ecpm,
            notifyParams = original.notifyParams,
            origin = original.origin,
            priority = newPriority
        )

    /**
     * runCatching turns any repository exception into null, so one failing lookup cannot break the
     * whole snapshot.
     */
    private fun getPlacementConfigName(placementId: String): String? = runCatching {
        placementRepository.get(placementId)?.name
    }.getOrNull()

    /**
     * Subscribes the same listener to the cache of each configured type, one call per
     * configuration entry.
     */
    override suspend fun subscribeToCacheServices(listener: CacheInstance.Listener) {
        configurations.forEach { config ->
            instanceFactory.cacheFor(config.type).subscribe(listener)
        }
    }
}
