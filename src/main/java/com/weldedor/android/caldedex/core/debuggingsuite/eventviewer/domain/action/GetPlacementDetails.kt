/*
 * Streams the details stored for one placement id and attaches a placement name to each entry on
 * every emission from the event viewer repository.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.action

import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.EnrichedPlacementDetails
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.PlacementRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class GetPlacementDetails(
    private val eventViewerRepository: EventViewerRepository,
    private val placementRepository: PlacementRepository,
) {
    fun execute(placementId: String): Flow<List<EnrichedPlacementDetails>> {
        return eventViewerRepository
            .getPlacementDetails(placementId)
            .map { placementDetailsList ->
                placementDetailsList.map { details ->
                    val placementName = runCatching { placementRepository.get(details.placementId)?.name }.getOrNull()
                    EnrichedPlacementDetails(details, placementName)
                }
            }
    }
}
