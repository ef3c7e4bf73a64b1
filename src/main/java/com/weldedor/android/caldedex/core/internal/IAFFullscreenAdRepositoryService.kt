/*
 * Stores ad request configs and, on fetchAdResponse, suspends until one of the repository caches
 * reports an added ad. One observer is registered on every cache. The first onAdded that resolves
 * an ad wins through an atomic flag, detaches the observer from all caches and resumes the caller
 * with the ad from AdCacheService. An ad of the service's own cache type is preferred; otherwise
 * the selection strategy chooses the type.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.wrapCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class IAFFullscreenAdRepositoryService(
    private val adCacheType: AdCacheType,
    private val adRepository: AdRequestStore,
    private val repositories: LinkedHashMap<AdCacheType, CacheInstance>,
    additionalRepositories: LinkedHashMap<*, *>,
    private val strategies: List<AdSelection.Strategy>,
    dispatchers: CoroutineDispatchers,
    monotonicClock: MonotonicClock,
    configuration: AdSettings,
    private val sessionHandler: AdSessionHandler,
) : ConfigRepository {
    private val logTag = "$adCacheType(IAFFullscreenAdRepositoryService)"
    /**
     * With SupervisorJob, a failing child such as the removeRequest launch does not cancel the
     * scope or its other coroutines.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.main)
    private val adResolver: AdCacheService = AdCacheService(adCacheType, repositories, additionalRepositories, scope, monotonicClock, configuration, dispatchers)
    /**
     * The toggle is passed as a lambda, so its value is read whenever the selector invokes it, not
     * fixed at construction.
     */
    private val strategySelector = SelectionStrategy { CaldeDexToggles.isIAFForceRequireTargetValueEnabled }

    override suspend fun trackEvent(event: String) {
        Logger2.log(logTag) { "#onClose $event" }
    }

    override suspend fun fetchSettings(request: AdRequestConfig) {
        Logger2.log(logTag) { "#start" }
        // Only stores the request; nothing here loads an ad.
        adRepository.saveRequest(request)
    }

    override suspend fun fetchAdResponse(request: AdRequestDto): Either<AdLoadError, ActiveAd> {
        Logger2.log(logTag) { "#getAd $request" }
        return wrapCallback { continuation ->
            val requestTimer = sessionHandler.requestTimer()
            // The callback always resumes with success; no failure result is produced on this
            // path.
            val observer = MultiAdCacheObserver(repositories, requestTimer) { information ->
                continuation.resume(information.success())
            }
            for (cache in repositories.values) {
                // If a result was already delivered while this loop runs, the remaining caches are
                // skipped, so no listener is attached after the observer has removed itself.
                if (!observer.isNotificationAlreadySent.get()) {
                    cache.addListener(observer)
                }
            }

            // The timer starts only after the listeners are attached.
            requestTimer.start()
            scope.launch {
                // Removing the request id runs in its own coroutine, so it does not delay the wait
                // for an ad.
                adRepository.removeRequest(request.id)
            }
        }
    }

    private data class ResolvedAd(
        val adCacheType: AdCacheType,
        val information: AdInstance,
    )

    private inner class MultiAdCacheObserver(
        val cacheMap: LinkedHashMap<AdCacheType, CacheInstance>,
        val resolver: RequestTimer,
        private val callback: (ActiveAd) -> Unit,
    ) : AdEventObserver {
        val isNotificationAlreadySent = AtomicBoolean(false)

        override fun onAdded(instance: AdInstance) {
            if (isNotificationAlreadySent.get().not()) {
                // Caches with no ads are dropped, so the strategy only sees types that can supply
                // an ad.
                val allAdsAvailable = cacheMap.mapValues { it.value.getAll() }.filterValues { it.isNotEmpty() }

                // Prefer an ad of this service's own cache type, otherwise let the selection strategy pick one
                val resolved = allAdsAvailable[adCacheType]?.firstOrNull()?.let { ResolvedAd(adCacheType, it) }
                    ?: strategySelector.select(strategies, null, allAdsAvailable)
                        ?.let {
                            // Only the first type of the chosen strategy is tried. With strategy
                            // [B, C] and ads only in C, resolved is null and the observer keeps
                            // waiting.
                            it.strategy.firstOrNull()?.let { adCacheType ->
                                allAdsAvailable[adCacheType]?.firstOrNull()?.let { adInformation ->
                                    ResolvedAd(adCacheType, adInformation)
                                }
                            }
                        }
                // The earlier get is only a quick check; compareAndSet lets exactly one concurrent
                // onAdded deliver.
                if (resolved != null && isNotificationAlreadySent.compareAndSet(false, true)) {
                    val activeAd = adResolver.resolveBestAd(resolved.information, strategies, resolved.adCacheType, resolver::onResolved)
                    for (cache in cacheMap.values) {
                        cache.removeListener(this)
                    }
                    callback(activeAd)
                }
            }
        }

        override fun toString(): String {
            return "MultiAdCacheObserver"
        }
    }
}
