package com.weldedor.android.caldedex.core.internal

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The snapshot of the rules that cap now: a rule caps once the impressions it matches within its
 * window reach its maximum. The snapshot is worked out again every interval, so impressions that
 * leave a window lift the cap.
 */
internal class CappingState(
    private val registry: CappingRegistry,
    private val flow: CappingFlow,
    private val scope: CoroutineScope,
) {
    @Volatile
    var cappedRuleIds: Set<String> = emptySet()
        private set

    private var snapshotJob: Job? = null

    fun startUpdatingMetricsSnapshot(interval: Duration) {
        // A zero interval (snapshot_sec left out) would spin; one second is used instead.
        val period = if (interval.isPositive()) interval else 1.seconds
        snapshotJob?.cancel()
        snapshotJob = scope.launch {
            while (isActive) {
                cappedRuleIds = registry.rules.filter { flow.count(it) >= it.maxImpressions }.map { it.id }.toSet()
                delay(period)
            }
        }
    }
}
