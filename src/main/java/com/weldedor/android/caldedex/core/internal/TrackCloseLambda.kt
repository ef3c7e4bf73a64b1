/*
 * Deferred action that, when invoked, sends the impression's id and the captured timestamp through
 * the tracker's event bus.
 */
package com.weldedor.android.caldedex.core.internal

internal class TrackCloseLambda(
    private val tracker: AdsEventsTrackerImpl,
    private val event: ImpressionInfo,
    private val timestamp: Long
) {
    suspend operator fun invoke() {
        tracker.eventBus.send(event.id, timestamp)
    }
}
