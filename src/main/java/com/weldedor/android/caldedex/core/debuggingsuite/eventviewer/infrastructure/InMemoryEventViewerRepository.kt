/*
 * Holds the session's viewer events in one state flow, and derives each placement view from it on
 * every save.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.infrastructure

import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.PlacementDetails
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/** Keeps the session's events in memory, newest first. */
internal class InMemoryEventViewerRepository : EventViewerRepository {
    private val events = MutableStateFlow(emptyList<ViewerEvent>())

    override suspend fun saveEvent(event: ViewerEvent) {
        events.update { listOf(event) + it }
    }

    /**
     * distinctBy keeps the first, and so newest, event of each placement.
     */
    override fun getPlacementsLatestEvents(): Flow<List<ViewerEvent>> =
        events.map { list -> list.distinctBy { it.placementId } }

    /**
     * groupBy keeps the order of first appearance, so ads come newest first and each group's first
     * event gives its latest lifecycle id; events with a null uuid share one group.
     */
    override fun getPlacementDetails(placementId: String): Flow<List<PlacementDetails>> =
        events.map { list ->
            list.filter { it.placementId == placementId }
                .groupBy { it.uuid }
                .map { (uuid, adEvents) -> PlacementDetails(placementId, uuid, adEvents.first().lifecycleId, adEvents) }
        }
}
