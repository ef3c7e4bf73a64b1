/*
 * Forwards each of three event kinds to its own service on a new coroutine in the given scope.
 * Each track call returns without waiting for the service, and every launch carries the same
 * errorHandler element in its context.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.EventTracker
import com.drabenex.caldedex.core.api.entities.AdOpportunityEvent
import com.drabenex.caldedex.core.api.entities.AppEvent
import com.drabenex.caldedex.core.api.entities.PurchaseEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DefaultInternalEventTracker(
    private val scope: CoroutineScope,
    private val purchaseEventService: PurchaseEventService,
    private val adOpportunityEventService: AdOpportunityEventService,
    private val appEventService: AppEventTracker
) : EventTracker {

    /**
     * Built with the CoroutineExceptionHandler key and passed to every launch below.
     */
    private val errorHandler = CaldeDexEventTrackerContext(CoroutineExceptionHandler.Key)

    override fun track(event: PurchaseEvent) {
        scope.launch(errorHandler) {
            purchaseEventService.track(event)
        }
    }

    override fun track(event: AdOpportunityEvent) {
        scope.launch(errorHandler) {
            adOpportunityEventService.track(event)
        }
    }

    override fun track(event: AppEvent) {
        scope.launch(errorHandler) {
            appEventService.track(event)
        }
    }
}
