/*
 * Drives periodic metric snapshots. Starting installs a tick callback on UpdaterState and then
 * launches its start with a 10-second interval; each tick launches one snapshot on the configured
 * dispatcher. Stopping detaches the callback before stopping the state.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import java.util.concurrent.TimeUnit
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MetricSnapshotScheduler(
    private val snapshotSource: MetricCalculatorSnapshotter,
    private val scope: CoroutineScope,
    private val metricsStore: TickSource,
    private val updaterState: UpdaterState,
    private val contextProvider: CoroutineDispatchers
) {
    /**
     * Passed to start as 10000 with TimeUnit.MILLISECONDS.
     */
    private var updateInterval: Duration = 10.seconds
    private var snapshotUpdaterJob: Job? = null

    fun startSnapshotUpdater() {
        CaldeDexLogger.debug(MetricsLogMessages.tag) { startingMessage() }
        // The callback is installed before start is launched, so a handler is already in place
        // when the first tick arrives.
        updaterState.onTick = ::onSnapshotTick
        scope.launch(contextProvider.context.value) {
            updaterState.start(
                updateInterval.inWholeMilliseconds, TimeUnit.MILLISECONDS
            )
        }
    }

    fun stopSnapshotUpdater() {
        CaldeDexLogger.debug(MetricsLogMessages.tag) { stoppingMessage() }
        updaterState.onTick = null
        updaterState.stop()
    }

    private fun onSnapshotTick(snapshotNumber: Long) {
        // Each tick gets its own coroutine, so this handler returns at once and a slow snapshot
        // does not block the caller. The tick number is not used.
        scope.launch(contextProvider.context.value) {
            snapshotSource.snapshot()
        }
    }

    companion object {
        private fun startingMessage(): String = "Starting snapshot updater"
        private fun stoppingMessage(): String = "Stopping snapshot updater"
    }

}
