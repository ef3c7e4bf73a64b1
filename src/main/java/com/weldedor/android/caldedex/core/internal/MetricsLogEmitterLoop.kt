/*
 * Logs a snapshot with a rising sequence number after each interval until the given scope is no
 * longer active.
 */
package com.weldedor.android.caldedex.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CacheSnapshotLogger.runMetricsLogEmitter(activeScope: CoroutineScope) {
    while (activeScope.isActive) {
        delay(intervalMillis)
        val snapshot = snapshotProvider()
        // Incremented before logging, so the first snapshot gets the starting value plus one.
        lastSequence += 1
        logSnapshot(snapshot, lastSequence)
    }
}
