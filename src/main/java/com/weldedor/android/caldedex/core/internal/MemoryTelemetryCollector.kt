/*
 * Sends each event from the manager's channel in arrival order, suspending until the channel
 * closes.
 */
package com.weldedor.android.caldedex.core.internal

import kotlinx.coroutines.CoroutineScope

internal class MemoryTelemetryCollector(
    private val manager: MemoryTelemetry,
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        for (event in manager.eventChannel) {
            manager.sendPendingEvent(event)
        }
    }
}
