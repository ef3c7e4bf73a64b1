/*
 * After a two-second delay, switches to the sync's context and flushes any pending impression
 * events with the Timeout reason.
 */
package com.weldedor.android.caldedex.core.internal

import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class ScheduleTimeoutCoroutine internal constructor(
    private val sync: ImpressionEventSync
) {
    suspend operator fun invoke() {
        delay(2000L)
        withContext(sync.contextProvider.context.value) {
            FlushTimeoutCoroutine(sync)()
        }
    }

    private class FlushTimeoutCoroutine internal constructor(
        private val sync: ImpressionEventSync
    ) {
        operator fun invoke() {
            val batch =
                synchronized(sync.lock) {
                    if (sync.closed || sync.pending.isEmpty()) {
                        return
                    }
                    sync.timeoutJob = null
                    sync.drainPending()
                }
            sync.flush(batch, ImpressionEventSync.FlushReason.Timeout)
        }
    }

}
