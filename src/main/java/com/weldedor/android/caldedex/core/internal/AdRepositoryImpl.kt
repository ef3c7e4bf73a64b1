/*
 * Fetches ads by waiting for a matching instance to land in a PromiseCache, and maps request
 * configs onto an AdRequestStore. fetchAdResponse suspends until a one-shot CacheObserver sees a
 * cache addition. The observer then wraps the instance in a promise type picked by the factory's
 * cache source and resumes the caller with it. Request state is shared through the loader. Configs
 * are saved there by fetchSettings, loaded by id per fetch, and removed by trackEvent, either
 * directly or after a size-keyed ad is prepared.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.utils.SafeContinuation
import com.drabenex.caldedex.core.utils.wrapCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AdRepositoryImpl(
    contextProvider: CoroutineContextProvider,
    private val cache: PromiseCache,
    private val loader: AdRequestStore,
    private val requestFactory: BestInstancePromiseFactory,
    private val fetchPolicy: AdCacheType,
    private val environment: AdSessionHandler,
) : ConfigRepository {

    private val tag = "$fetchPolicy(adRepository)"
    /**
     * The SupervisorJob keeps one failed launch (a load or a prepare) from cancelling this scope
     * and the coroutines launched later.
     */
    private val scope = CoroutineScope(SupervisorJob() + contextProvider.coroutineContext.value)

    /**
     * Only stores the config in the loader; nothing is fetched here.
     */
    override suspend fun fetchSettings(config: AdRequestConfig) {
        loader.saveRequest(config)
    }

    /**
     * Runs on the IO dispatcher and suspends until fetchAdCallback resumes the continuation; in
     * the code shown the result is always a success.
     */
    override suspend fun fetchAdResponse(params: AdRequestDto): Either<FailureReason, AdController> =
        withContext(Dispatchers.IO) {
            wrapCallback { continuation ->
                fetchAdCallback(params, continuation)
            }
        }

    /**
     * Used both as the close hook and after a cached ad is prepared; it drops the stored request
     * for that unit id.
     */
    override suspend fun trackEvent(unitId: String) {
        BetterAdTags.debug(tag) { closeMessage(unitId) }
        loader.removeRequest(unitId)
    }

    private fun fetchAdCallback(
        params: AdRequestDto,
        continuation: SafeContinuation<Either<FailureReason, AdController>>,
    ) {
        BetterAdTags.debug(tag) { "getAd: $params" }
        // The same timer is started here and recorded by the observer, so it measures time from
        // this call until the first cache addition.
        val requestTimer = environment.getState()
        val cacheObserver = CacheObserver(cache, requestFactory, ::onCacheHit, requestTimer) { adPromise ->
            continuation.resume(adPromise.success())
        }
        // The listener is in place before the timer starts and before the load is launched.
        cache.add(cacheObserver)
        requestTimer.start()
        // Loading runs on the repository scope, not the caller's coroutine, so this function
        // returns without waiting for it.
        scope.launch {
            loader.loadRequest(params.resolvedId)
        }
    }

    /**
     * Prepares the cached service, then removes its request through trackEvent using the
     * instance's requestId.
     */
    private fun onCacheHit(cacheService: AdCacheService) {
        scope.launch {
            cacheService.prepare()
            trackEvent(cacheService.instance.requestId)
        }
    }

    /**
     * Listener that handles a single cache addition and turns it into an AdController for
     * onResult.
     */
    private inner class CacheObserver(
        val cache: PromiseCache,
        val requestFactory: BestInstancePromiseFactory,
        val onCached: (AdCacheService) -> Unit,
        val timer: RequestTimer,
        val onResult: (AdController) -> Unit,
    ) : PromiseCache.Listener {

        override fun onAdded(adInstance: AdCacheService.AdInstance) {
            BetterAdTags.debug("") { hitMessage(adInstance) }
            timer.record(fetchPolicy)
            // Removing itself on the first addition makes the observer one-shot, so the
            // continuation is resumed at most once per fetch.
            cache.removeListener(this)

            // All three branches resolve the instance the same way. Only the wrapper differs, and
            // only AdZone receives the onCached hook.
            val adPromise = when (requestFactory.cacheSource) {
                is AdCacheType.AdFormatKey -> {
                    // Falls back to the instance that was just added when selectInstance returns
                    // null for the peeked callback source.
                    val instance = BestInstancePromiseFactory.selectInstance(
                        requestFactory.callbackSource.peek(),
                        adInstance,
                    ) ?: adInstance
                    BannerPromise(
                        requestFactory.callbackSource,
                        instance.placement,
                    )
                }

                is AdCacheType.SizeKey -> {
                    val instance = BestInstancePromiseFactory.selectInstance(
                        requestFactory.callbackSource.peek(),
                        adInstance,
                    ) ?: adInstance
                    AdZone(
                        cacheSource = requestFactory.callbackSource,
                        value = instance,
                        onShowAd = onCached,
                    )
                }

                is AdCacheType.PlacementKey -> {
                    val instance = BestInstancePromiseFactory.selectInstance(
                        requestFactory.callbackSource.peek(),
                        adInstance,
                    ) ?: adInstance
                    SizePromise(
                        cacheSource = requestFactory.callbackSource,
                        value = instance,
                    )
                }
            }

            // Hands the promise to the callback built in fetchAdCallback, which resumes the
            // suspended fetch.
            onResult.invoke(adPromise)
        }

        override fun toString(): String {
            return "AdRepositoryCacheObserver"
        }
    }

    private fun hitMessage(adInstance: AdCacheService.AdInstance?) = "onAdded: cache hit with $adInstance"

    private fun closeMessage(unitId: String) = "#onClose $unitId"
}
