/*
 * Stores a viewer event built from a payload and call arguments, but only after passing a feature
 * toggle and then a save condition. Only when both checks pass is an id drawn and the event saved.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.action

import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.EventPayload
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.caldedex.core.internal.Clock
import com.weldedor.android.caldedex.core.internal.ReportSource

internal class SaveViewerEvent(
    private val idGenerator: Clock,
    private val eventViewerRepository: EventViewerRepository,
    private val eventFilter: ReportSource,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
) {
    suspend fun execute(
        uuid: String?,
        lifecycleId: String?,
        type: ViewerEvent.Type,
        payload: EventPayload,
    ) {
        // The toggle is checked first, so while the event viewer is disabled neither repository
        // nor the filter is queried.
        if (!CaldeDexToggles.isDebuggingSuiteEventViewerEnabled) return

        // Events are saved once the suite was opened, otherwise only when the filter allows it.
        val shouldSave =
            debuggingSuiteRepository.wasDebuggingSuiteOpened() ||
                eventFilter.fetchDefault() == true
        // Because of the short-circuit, the filter is only asked when the suite was never opened,
        // and any result other than true from fetchDefault means the event is dropped.
        if (!shouldSave) return

        // nextId is called only after both checks pass, so skipped events use no ids; the other
        // fields come from the payload or the arguments.
        eventViewerRepository
            .saveEvent(
                ViewerEvent(
                    id = idGenerator.nextId(),
                    sessionId = payload.sessionId,
                    placementId = payload.placementId,
                    uuid = uuid,
                    lifecycleId = lifecycleId,
                    type = type,
                    adType = payload.adType,
                    loadResult = payload.loadResult,
                    showDetails = payload.showDetails,
                ),
            )
    }
}
