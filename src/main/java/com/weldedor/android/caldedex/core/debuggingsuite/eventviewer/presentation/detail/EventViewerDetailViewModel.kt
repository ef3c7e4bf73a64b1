/*
 * Loads the details for one placement on a coroutine scope, keeps the newest list in a state flow,
 * and exposes that list mapped into display details. Creating the object starts the loading in
 * init. Share clicks flatten the events of the current list into share info and emit them. After
 * onCleared cancels the scope, neither loading nor sharing runs again. Errors from either
 * coroutine are only logged.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.detail

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.EnrichedPlacementDetails
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.EventDetailsShareInfo
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.action.GetPlacementDetails
import com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.caldedex.core.internal.CoroutineDispatchers
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal class EventViewerDetailViewModel(
    placementId: String,
    private val getPlacementDetails: GetPlacementDetails,
    private val scope: CoroutineScope = CoroutineScope(CoroutineDispatchers().coroutineContext.value),
    private val mapper: ViewerEventMapper,
) {
    private val enrichedDetails = MutableStateFlow(emptyList<EnrichedPlacementDetails>())
    /**
     * This is a cold mapped flow, so each collector runs mapper.toDetails on its own. It starts
     * from the empty list, which is mapped before any details arrive.
     */
    val events = enrichedDetails.map { mapper.toDetails(it) }

    /**
     * This has no replay and no buffer. A share emitted while nothing collects shareInfo is lost,
     * and a collector that subscribes later never sees it.
     */
    private val shareEvents = MutableSharedFlow<EventDetailsShareInfo>()
    val shareInfo: Flow<EventDetailsShareInfo> = shareEvents.asSharedFlow()

    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        CaldeDexLogger.error(Category.debuggingSuite) { "EventViewerDetailViewModel error: ${throwable.message}" }
    }

    init {
        scope.launch(exceptionHandler) {
            // Each emission replaces the whole list rather than appending to it, so the share uses
            // only the latest snapshot.
            getPlacementDetails.execute(placementId).collect { enrichedDetails.value = it }
        }
    }

    fun onCleared() {
        scope.cancel()
    }

    fun onShareClicked() {
        // When nothing has loaded yet, this logs and returns without launching a coroutine, so no
        // share info is emitted.
        if (enrichedDetails.value.isEmpty()) {
            CaldeDexLogger.error(Category.debuggingSuite) { "EventViewerDetailViewModel error: No events found" }
            return
        }
        scope.launch(exceptionHandler) {
            // The list is read again inside the coroutine, so it holds whatever the state flow
            // contains when the coroutine runs.
            shareEvents.emit(EventDetailsShareInfo.from(enrichedDetails.value.flatMap {
                it.placementDetails.events
            }))
        }
    }
}
