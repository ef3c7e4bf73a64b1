/*
 * Groups a placement's events and derives names from their load results.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain

class PlacementDetails(
    val placementId: String,
    val uuid: String?,
    val lifecycleId: String?,
    val events: List<ViewerEvent>,
) {
    /**
     * Taken as the first element at construction, so an empty events list throws.
     */
    val mostRecentEvent: ViewerEvent = events.first()

    /**
     * Scans the events in order and returns the first mapped sub-network of a selected instance,
     * or null when none has one.
     */
    fun getAdNetworkName(): String? = events.firstNotNullOfOrNull { event ->
        event.loadResult?.findSelectedInstance()?.getMappedSubNetwork()
    }

    fun getMediationName(): String? = events.firstNotNullOfOrNull { event ->
        event.loadResult?.findSelectedInstance()?.mapping?.name
    }
}
