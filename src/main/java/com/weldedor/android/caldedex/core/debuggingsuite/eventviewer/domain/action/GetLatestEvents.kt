/*
 * Turns the stream of each placement's latest events into events paired with a placement name,
 * which is looked up again for every event each time the upstream flow emits.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.action

import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.EnrichedViewerEvent
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.PlacementRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class GetLatestEvents(
    private val eventViewerRepository: EventViewerRepository,
    private val placementRepository: PlacementRepository,
) {
    fun execute(): Flow<List<EnrichedViewerEvent>> {
        return eventViewerRepository
            .getPlacementsLatestEvents()
            .map { placementsLatestEvents ->
                placementsLatestEvents.map { event ->
                    val placementName = runCatching { placementRepository.get(event.placementId)?.name }.getOrNull()
                    EnrichedViewerEvent(event, placementName)
                }
            }
    }
}
