/*
 * Loops on a reference queue, taking each queued reference's entry out of the tracker and passing
 * it to cleanup until the scope stops being active.
 */
package com.weldedor.android.caldedex.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runInterruptible

internal class GcWatcherJob(
    private val scope: CoroutineScope,
    private val tracker: GcDetectionTracker
) {
    suspend fun watch() {
        try {
            while (scope.isActive) {
                // runInterruptible runs the blocking remove() so that cancelling the coroutine
                // interrupts the wait.
                val reference = runInterruptible { tracker.referenceQueue.remove() }
                // When no entry is found, cleanup is skipped.
                tracker.references.remove(reference)?.let { entry ->
                    // A failing callback must not stop the watcher.
                    runCatching { tracker.cleanup(entry) }
                }
            }
        } catch (e: InterruptedException) {
            // Interruption ends the watch loop.
        }
    }
}
