/*
 * Fetches the list of placements to prefetch, starts one async prefetch per placement on
 * prefetchDispatcher in the caller's scope, and waits for all of them.
 */
package com.braviria.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import org.json.JSONArray

class PrefetchCoroutine(
    val owner: AdsCacheManager
) {

    suspend fun run(scope: CoroutineScope) {
        val placement = actionMessage("prefetch")
        val request = owner.requestExecutor.sendRequest(placement)
        val response = request.bodyAsJson()
        // A missing remote config or field falls back to a concurrency of 2 and a 60_000 ms
        // timeout.
        val concurrentLimit = owner.config.remoteConfig?.prefetchConcurrency ?: 2
        val perPlacementLimit = owner.config.remoteConfig?.prefetchTimeoutMs ?: 60_000L
        // A response without a placements array gives an empty job list.
        val jobs = (response.optJSONArray("placements") ?: JSONArray()).let { a -> List(a.length()) { a.getJSONObject(it) } }.map { prefetchPlacement ->
            scope.async(prefetchDispatcher) {
                owner.prefetch(prefetchPlacement, concurrentLimit, perPlacementLimit)
            }
        }
        // await rethrows a job's failure, which ends the wait early.
        jobs.forEach { it.await() }
    }
}
