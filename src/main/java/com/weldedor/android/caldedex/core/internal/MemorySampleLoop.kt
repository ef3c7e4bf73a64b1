/*
 * Emits a MEMORY_SAMPLE event once per flush interval while the cache statistics hold any entries.
 * It waits one interval before the first check and stops once the scope is no longer active.
 */
package com.weldedor.android.caldedex.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.time.Duration.Companion.milliseconds

internal class MemorySampleLoop(private val manager: MemoryTelemetryManagerDefault) {

    suspend fun CoroutineScope.run() {
        if (!isActive) return
        delay(manager.flushIntervalMillis.milliseconds)

        while (true) {
            // Counts are summed across all registry entries, so at most one sample goes out per
            // interval. An empty registry sums to 0 and emits nothing.
            val totalEntries = manager.cacheStatsRegistry.snapshot().values.sumOf { it.count }
            if (totalEntries > 0) {
                manager.emitEvent("MEMORY_SAMPLE", emptyMap())
            }
            if (!isActive) break
            delay(manager.flushIntervalMillis.milliseconds)
        }
    }
}
