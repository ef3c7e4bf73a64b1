/*
 * Keeps per-network timing data in memory and runs the slower stats work on its own coroutine
 * scope. Ready times go into storage.timestamps, and each update republishes the list of ready
 * networks to the shared property sink. Recent load times go into bounded per-network queues.
 * Because the scope uses a SupervisorJob, one failed launch does not cancel the others.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

internal class StatsRepositoryDefault(private val settings: CacheRegistry) : NetworkRepository2 {

    val scope: CoroutineScope = CoroutineScope(
        context = SupervisorJob() + CoroutineContextProvider().workContext.value
    )

    val storage = MetricsStore(settings)
    var localStore: StatsSource? = null

    override fun updateNetworkTime(network: String, timestampMs: Long) {
        storage.timestamps[network] = timestampMs
        // The key list is read after the put above, so the published value always includes the
        // network just recorded.
        AdapterRegistry.statsSink.properties[LocalizedKeys.normalize(Locale.US, "NETWORK_READY", Locale.US)] = getNetworks()
    }
    override fun getNetworks(): List<String> = storage.timestamps.keys.toList()
    override fun saveNetworkTime(network: String, timeMs: Long) {
        val queue = storage.longSamples.getOrPut(network) { ConcurrentLinkedQueue() }
        queue.offer(timeMs)
        // Keep only the 10 most recent entries per network
        if (queue.size > 10) {
            // Example: the 11th sample raises the size to 11, and poll drops the oldest, leaving
            // the latest 10.
            queue.poll()
        }
    }
    override fun removeNetwork(network: String) {
        // Nothing is deleted here. Each call bumps a per-network counter that is created at 0 on
        // first use, so the first call leaves it at 1.
        storage.counters.putIfAbsent(network, AtomicInteger(0))
        storage.counters[network]?.incrementAndGet()
    }

    /** Drops the local store's cached histograms, so the next read recomputes them. */
    override fun clearCache() {
        localStore?.cache?.clear()
    }

    override suspend fun fetchNetworkData(network: String): kotlin.collections.HashMap<String, Any>? {
        // Runs the continuation on the repository scope's context and copies its map result into a
        // new HashMap.
        return withContext(scope.coroutineContext) {
            HashMap(GetAdStatsContinuation(this@StatsRepositoryDefault, network)())
        }
    }

    override suspend fun fetchWaterfall(result: StatsWaterfallResult) {
        withContext(scope.coroutineContext) {
            AddWaterfallResultLambda(this@StatsRepositoryDefault, result)()
        }
    }

    fun initLocalStore() {
        scope.launch {
            val category = Category.default
            runCatching {
                // With no local store assigned, the launch simply ends. Anything thrown while
                // switching to the store's context or inside sessionChanged is caught and logged
                // as a warning plus a debug stack trace.
                val store = localStore ?: return@launch
                withContext(store.context) {
                    store.sessionChanged()
                }
            }.onFailure { t ->
                CaldeDexLogger.warning(category) { t.toString() }
                CaldeDexLogger.debug(category) { t.stackTraceToString() }
            }
        }
    }
}
