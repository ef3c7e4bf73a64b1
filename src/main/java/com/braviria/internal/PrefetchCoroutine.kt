package com.braviria.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class PrefetchCoroutine(
    val owner: AdsCacheManager
) {

    suspend fun run(scope: CoroutineScope) {
        val placement = adPlacementOf("prefetch")
        val request = owner.requestExecutor.execute(placement)
        val response = request.parse()
        // Without a loaded config, concurrency defaults to 2 and the per-placement timeout to
        // 60_000 ms.
        val concurrentLimit = owner.configHolder.config?.prefetchConcurrency?.value ?: 2
        val perPlacementLimit = owner.configHolder.config?.prefetchTimeoutMs?.value ?: 60_000L
        val jobs = response.placements.map { prefetchPlacement ->
            scope.async(prefetchDispatcher) {
                owner.prefetch(prefetchPlacement, concurrentLimit, perPlacementLimit)
            }
        }
        // run returns only after every placement job completes or one rethrows from await.
        jobs.forEach { it.await() }
    }
}
