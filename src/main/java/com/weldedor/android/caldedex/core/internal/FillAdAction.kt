/*
 * Handles a fill request for one ad unit. It queues the id while a deferred start is pending;
 * otherwise it marks the unit in the filler state and then fills slots.
 */
package com.weldedor.android.caldedex.core.internal

internal class FillAdAction(
    private val starter: AdRepositoryFillerServiceDefault,
    private val adUnitId: String
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Both conditions must hold to queue, so a filler without deferred start fills at once
        // even before it has started.
        if (!starter.started.get() && starter.isDeferredStart()) {
            logDebug(starter.tag) { queuedFillLog(adUnitId) }
            starter.pendingFills.add(adUnitId)
        } else {
            logDebug(starter.tag) { fillLog(adUnitId) }
            starter.fillerState.fill(adUnitId)
            starter.fillSlots()
        }
    }

    companion object {
        private fun queuedFillLog(adUnitId: String) = "queue fill ad $adUnitId until start"
        private fun fillLog(adUnitId: String) = "fill ad $adUnitId"
    }
}
