/*
 * Serves per-key eCPM stats from the waterfall-result DAO, memoizes histogram summaries in a
 * concurrent map, and prunes old rows. On construction it adds itself to the registry's listeners,
 * so sessionChanged triggers further trims. getCached checks the memo first and otherwise computes
 * getHistogram and stores the result. The histogram summary gives the last eCPM and the value
 * count for the HISTOGRAM timing value from timeProvider.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.infrastructure.room.CaldeDexDatabase
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StatsSource(
    database: CaldeDexDatabase,
    registry: CacheRegistry,
    val context: CoroutineContext,
    private val timeProvider: (Int) -> Long,
) : Refreshable {
    
    val dao: SafeWaterfallResultDao = SafeWaterfallResultDao(database.dao())
    private val config = ServiceLocator.systemTimeProvider.value
    val cache = ConcurrentHashMap<String, Map<String, Any>>()
    val counter = AtomicLong(0L)

    /**
     * The trim runs once on construction and again on each sessionChanged(), always inside the given
     * context.
     */
    init {
        registry.listeners.add(this)
        CoroutineScope(context).launch {
            trimStale()
        }
    }

    override fun sessionChanged() {
        CoroutineScope(context).launch {
            trimStale()
        }
    }

    /**
     * Null when the DAO has no last-call timestamp for the key; otherwise the elapsed wall-clock
     * milliseconds. For example, a stored 1000 read at 4000 gives 3000.
     */
    suspend fun getAgeMillis(key: String): Long? =
        dao.getTimestampLastCall(key)?.let { System.currentTimeMillis() - it }

    suspend fun getHistogram(key: String): Map<String, Any> {
        val histogram = dao.getEcpmsById(
            key,
            timeProvider(SdkConfig.TimingKey.HISTOGRAM)
        ).map { it.toFloat() }
        if (histogram.isEmpty()) {
            return emptyMap()
        }
        // For example, eCPMs [1.5, 2.0] give hist_cpm_last 2.0 and hist_impression_count 2. "Last"
        // means the final row in whatever order the DAO returns them.
        return mapOf(
            "${PREFIX}cpm_last" to histogram.last(),
            "${PREFIX}impression_count" to histogram.size,
        )
    }

    /**
     * An empty summary is cached as well, so a key with no rows is not queried again while its
     * entry remains.
     */
    suspend fun getCached(key: String): Map<String, Any> =
        cache[key] ?: run {
            getHistogram(key).also { cache[key] = it }
        }

    private suspend fun trimStale() {
        val trimTimeThresholdMillis = timeProvider(SdkConfig.TimingKey.TRIM)
        // Both deletes get the same arguments and run one after the other inside a single
        // coroutine, results first and then impressions.
        dao.deleteOutdatedResults(3000, trimTimeThresholdMillis)
        dao.deleteOutdatedImpression(3000, trimTimeThresholdMillis)
    }

    private companion object {
        private const val PREFIX = "hist_"
    }
}
