/*
 * Builds one ad repository per cache type on the first request and keeps it in a map keyed by the
 * type's string form. getOrCreate asks the bid repository for selections. When it has some, the
 * repository gets cache instances and request stores for the requested type plus every type those
 * selections link to. Otherwise a single-type repository is built around one cache instance and a
 * best-instance promise factory. Later calls for the same type return the stored instance.
 */
package com.weldedor.android.caldedex.core.internal

import java.util.concurrent.ConcurrentHashMap

internal class DemandCache(
    val waterfallRepo: CoroutineDispatchers,
    val infoProvider: CachedAdRepositoryProvider,
    val statsProvider: RequestStoreProvider,
    val bidRepo: BidRepository,
    val timeProvider: TimeProvider,
    val configRepo: AdConfigRepository,
) {
    /**
     * Keyed by cacheType.toString() rather than by the type itself.
     */
    val cache = ConcurrentHashMap<String, AdRepository>()

    @Synchronized
    fun getOrCreate(cacheType: AdCacheType): AdRepository {
        // The check and the later put run under one lock, so concurrent callers share a single
        // repository per type.
        cache[cacheType.toString()]?.let { return it }

        // A null result picks the single-type branch below. A non-null list, even an empty one,
        // picks the linked branch.
        val selections = bidRepo.selectionsFor(cacheType)

        return if (selections != null) {
            val cacheInstance = infoProvider.cacheInstanceFor(cacheType)
            val requestStore = statsProvider.requestStoreFor(cacheType)

            // Linked cache types, excluding this one
            val linkedAdTypes =
                selections.flatMap { it.cacheTypes }.filter { it != cacheType }.distinct()
            val cacheInstances =
                linkedAdTypes
                    .associateWith { infoProvider.cacheInstanceFor(it) }
                    .toMutableMap()
            val requestStores =
                linkedAdTypes
                    .associateWith { statsProvider.requestStoreFor(it) }
                    .toMutableMap()
            // The requested type is added after the linked types are gathered, so both maps always
            // hold it. For example, selections covering types A and B, requested for A, give
            // linkedAdTypes [B] and maps keyed by B and A.
            cacheInstances[cacheType] = cacheInstance
            requestStores[cacheType] = requestStore

            // The service gets a fresh MonotonicClock as its time source, while the injected
            // timeProvider is passed as its timeoutProvider.
            IafFullscreenAdRepositoryService(
                adType = cacheType,
                requestStore = requestStore,
                cacheInstances = cacheInstances,
                requestStores = requestStores,
                selections = selections,
                simultaneousWaterfallRepo = waterfallRepo,
                timeProvider = MonotonicClock(),
                timeoutProvider = timeProvider,
                config = configRepo.configFor(cacheType),
            )
        } else {
            val cacheInstance = infoProvider.cacheInstanceFor(cacheType)

            AdRepositoryImpl(
                waterfallRepo = waterfallRepo,
                cacheInstance = cacheInstance,
                requestStore = statsProvider.requestStoreFor(cacheType),
                promiseFactory = BestInstancePromiseFactory(cacheInstance, cacheType),
                adType = cacheType,
                config = configRepo.configFor(cacheType),
            )
        }.also {
            // Stored only after construction returns. If a provider throws, nothing is cached and
            // the next call tries again.
            cache[cacheType.toString()] = it
        }
    }
}
