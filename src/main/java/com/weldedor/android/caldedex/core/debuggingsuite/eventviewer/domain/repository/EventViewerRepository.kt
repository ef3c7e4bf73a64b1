package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.repository

import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.PlacementDetails
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.ViewerEvent
import kotlinx.coroutines.flow.Flow

/** The events the viewer shows, newest first. */
internal interface EventViewerRepository {
    suspend fun saveEvent(event: ViewerEvent)

    /** The latest event of each placement. */
    fun getPlacementsLatestEvents(): Flow<List<ViewerEvent>>

    /** The events of one placement, one details entry per ad (uuid), newest first. */
    fun getPlacementDetails(placementId: String): Flow<List<PlacementDetails>>
}
