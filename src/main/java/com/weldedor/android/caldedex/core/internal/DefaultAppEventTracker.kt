/*
 * Records one app event three ways: it logs the event, builds an ad request with no placement and
 * the App source from the event's name, properties and custom data and saves it to the event
 * store, and then forwards the event to PurchaseEventHub.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.AppEvent
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

internal class DefaultAppEventTracker(
    private val appEventLogger: AppEventLogger,
    private val adRequestFactory: AdRequestFactory,
    private val eventStore: EventStore
) : AppEventTracker {

    override suspend fun track(event: AppEvent) {
        CaldeDexLogger.info(Category.appEvent) { "Tracking app event: $event" }

        appEventLogger.log(event)
        val adEvent = EventDetails.Properties(event.name, event.properties, event.custom)
        val adRequest = adRequestFactory.createAdRequest(
            placementId = null,
            eventType = EventSource.App,
            payload = adEvent
        )
        eventStore.save(adRequest)
        // Forwarding happens only while the hub reports an active sink; the log entry and the
        // stored request do not depend on this check.
        if (PurchaseEventHub.hasActiveSink()) {
            PurchaseEventHub.track(event)
        }
    }
}
