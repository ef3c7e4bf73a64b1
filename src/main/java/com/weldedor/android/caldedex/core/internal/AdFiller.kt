package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.CustomProperties
import com.drabenex.caldedex.core.domain.core.Either
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Keeps one format's cache of the ad repository filled, by the format's settings of the init
 * answer ([saveRequest]): it loads the waterfalls of the format's eager placements, in turn, until
 * the cache holds its maximum, and again when an ad leaves the cache. A request for one of the
 * format's placements that finds the cache empty ([loadRequest]) starts a fill with that placement.
 * A failed load is tried again after the retry policy's delay, growing by its base, at most its
 * limit of times in a row. Each load's end goes to the format's metrics.
 */
internal class AdFiller(
    private val type: AdCacheType,
    private val cache: PromiseCache,
    private val metrics: AdSessionHandler,
) : AdRequestStore, PromiseCache.Listener {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Volatile
    private var config: AdRequestConfig? = null
    private var filling: Job? = null
    private var turn = 0

    override suspend fun saveRequest(data: AdRequestConfig) {
        BetterAdTags.log("$type(filler)") { "start filler with $data" }
        config = data
        metrics.setConfig(data)
        cache.add(this)
        fill(null)
    }

    override suspend fun loadRequest(id: String): AdRequestConfig? {
        if (cache.isEmpty()) fill(id)
        return config
    }

    override suspend fun removeRequest(id: String) = fill(null)

    override fun onRemoved(adInstance: AdCacheService.AdInstance) {
        metrics.onEvent(adInstance, ResultKind.Fill)
        fill(null)
    }

    override fun onExpired(adInstance: AdCacheService.AdInstance) {
        metrics.onEvent(adInstance, ResultKind.Expired)
        fill(null)
    }

    /** Starts a fill unless one runs; [placementId] is loaded first. */
    @Synchronized
    private fun fill(placementId: String?) {
        if (config == null || filling?.isActive == true) return
        filling = scope.launch { fillUp(placementId) }
    }

    private suspend fun fillUp(first: String?) {
        var requested = first
        var failures = 0
        while (true) {
            val config = config ?: return
            val placements = config.eagerPlacements.map { it.id }
            val placementId = requested ?: placements.getOrNull(turn++ % placements.size.coerceAtLeast(1))
            if (placementId == null || (requested == null && cache.size() >= config.cacheRange.max)) return
            requested = null
            metrics.setTag(placementId)
            when (val result = ResolveWaterfall(placementId, type.toAdType()).resolve(CustomProperties())) {
                is Either.Success -> {
                    failures = 0
                    val ad = result.value
                    val ecpm = (ad as? LoadedAd)?.configuration?.ecpm ?: 0f
                    metrics.record(placementId, PlacementStatus.FILLED)
                    val instance = AdCacheService.AdInstance(ad.impression.id, ad.getPlacement(), ecpm, placementId)
                    metrics.setInstance(instance)
                    cache.addListener(AdCacheService(instance, ad))
                }
                is Either.Error -> {
                    val noFill = result.error is FailureReason.NoFill
                    metrics.record(placementId, if (noFill) PlacementStatus.NO_FILL else PlacementStatus.FAILURE)
                    val retry = config.retryPolicy
                    if (++failures > retry.limit) return
                    delay(retry.initialDelayMillis * retry.base.toDouble().pow(failures - 1).toLong())
                }
            }
        }
    }
}
