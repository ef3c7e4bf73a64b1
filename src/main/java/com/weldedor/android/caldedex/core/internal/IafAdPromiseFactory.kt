/*
 * Builds a BetterAdObserver for an ad request after picking the best ad currently held across all
 * cache instances. createPromise asks resolveBestAd for an ad and the cache type it came from,
 * then reports that type through the resolved callback before the observer is built. The shared
 * instances and cacheValues maps are passed on to the observer along with the chosen ad unit. The
 * caller's adInstance is used only when no cache has an ad to peek at.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.adprovider.adrepository.fill.BetterAdObserver
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import java.util.Objects
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

private const val TAG = "IAFAdPromiseFactory"

internal class IafAdPromiseFactory(
    private val adCacheType: AdCacheType,
    private val instances: LinkedHashMap<AdCacheType, CacheInstance>,
    private val cacheValues: LinkedHashMap<AdCacheType, Any>,
    private  val scope: CoroutineScope,
    monotonicClock: MonotonicClock,
    private val configuration: ViewabilityConfigurationService,
    private val reporter: CoroutineDispatchers,
) {
    /**
     * The adInstance and adCacheType arguments act only as a fallback, so the ad unit given to the
     * observer may come from a different cache.
     */
    fun createPromise(
        adInstance: AdCacheService.AdInstance,
        finalAdUnits: List<AdUnitInfoResponse>,
        adCacheType: AdCacheType,
        resolved: (AdCacheType) -> Unit
    ): BetterAdObserver {
        // use best instance cache
        val (newAdCacheType, newAdInstance) = resolveBestAd(adInstance, adCacheType)
        // The reported type is the chosen ad's cache type, which can differ from the adCacheType
        // argument.
        resolved.invoke(newAdCacheType)

        // the observer is bound to this factory's own cache type, not the requested one
        return BetterAdObserver(
            adCacheType = this.adCacheType,
            instances = instances,
            cacheValues = cacheValues,
            finalAdUnits = finalAdUnits,
            scope,
            adUnit = newAdInstance.information.adUnit,
            selectionStrategy = SelectionStrategy(isForcingEnabled = ::isTargetValueRequired),
            uuid = Objects.requireNonNull(UUID.randomUUID().toString()),
            configuration = configuration,
            dispatchers = reporter
        )
    }

    /**
     * Keeps the chosen ad together with the cache type it was found in.
     */
    private data class ResolvedAd(val adCacheType: AdCacheType, val information: AdCacheService.AdInstance)

    private fun resolveBestAd(
        adInstance: AdCacheService.AdInstance,
        adCacheType: AdCacheType
    ): ResolvedAd =
        instances.mapNotNull { (type, cache) ->
            cache.peek()?.let { instance ->
                type to instance
            }
        }.maxByOrNull { (_, adInstance) ->
            val successRes = adInstance.result
            // Ranks by ecpm and priority together; maxByOrNull keeps the first of equal keys, so
            // insertion order of the LinkedHashMap breaks ties.
            SortKey(successRes.ecpm, successRes.information.priority)
        }?.let { newBestInstanceCache ->
            ResolvedAd(newBestInstanceCache.first, newBestInstanceCache.second).also {
                Logger2.a(TAG) { "create promise from best instance cache = ${it.information}" }
            }
        } ?: run {
            // use callback value
            ResolvedAd(adCacheType, adInstance).also {
                Logger2.c(TAG) { "create promise from callback value = $adInstance" }
            }
        }

    /**
     * Passed as a function reference, so the toggle is read whenever SelectionStrategy calls it,
     * not once at construction.
     */
    private fun isTargetValueRequired() = CaldeDexToggles.isIAFForceRequireTargetValueEnabled()

}
