package com.drabenex.caldedex.core.api

import com.drabenex.caldedex.core.api.entities.AdOpportunityEvent
import com.drabenex.caldedex.core.api.entities.AppEvent
import com.drabenex.caldedex.core.api.entities.PurchaseEvent

/**
 * Tracks the app's own events: ad opportunities, app events and purchases.
 */
interface EventTracker {
    fun track(event: AdOpportunityEvent)

    fun track(event: AppEvent)

    fun track(event: PurchaseEvent)
}
