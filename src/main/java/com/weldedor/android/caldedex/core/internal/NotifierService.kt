/*
 * Turns ad lifecycle callbacks into two outputs: an ad quality request, built by the tracker and
 * saved to the event store when the notification policy allows, and a viewer event saved for the
 * debugging suite. Both are launched on one coroutine scope, so every public method returns before
 * anything is saved, and saves from separate calls have no fixed order. Load and show callbacks
 * use notifyAsync for quality requests and trackNotification for viewer events. Destroy and
 * buffered-ad callbacks only save viewer events.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.ShowError
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.EventPayload
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.EventPayloadFactory
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.action.SaveViewerEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class NotifierService(
    val tracker: AdQualityRequestBuilder,
    private val notificationPolicy: NotificationPolicy,
    private val eventStore: EventStore,
    private val eventDispatcher: AdRequestFactory,
    private val payloadFactory: EventPayloadFactory,
    private val saveViewerEvent: SaveViewerEvent,
    private val sessionId: String?,
    private val notifiers: ConfigurationCacheStore,
    dispatchers: CoroutineDispatchers,
) {
    /**
     * Every launch in this class runs through this single scope on the default dispatcher.
     */
    private val scope = CoroutineScope(context = dispatchers.default)

    fun onLoadResult(impressionInfo: InternalLoadResult) {
        val eventType = if (impressionInfo.hasSelectedInstance) AdEvent2.MatchedRequest else AdEvent2.UnmatchedRequest
        // Listeners are read only when the policy allows this event type; otherwise the tracker
        // gets null. The policy is checked again inside notifyAsync before anything is saved.
        val listeners = notifiers.takeIf { notificationPolicy.shouldNotify(eventType) }?.getAll()
        notifyAsync(eventType, null) {
            tracker.buildAndSend(
                impressionInfo = impressionInfo,
                notifiers = listeners,
            )
        }
        // Unlike onFinishedPhases, this also records a viewer event.
        trackNotification(eventType, impressionInfo)
    }

    /**
     * Matched or unmatched is decided by whether a selected unit exists, not by
     * hasSelectedInstance. No viewer event is recorded here.
     */
    fun onFinishedPhases(selectedUnit: AdResult.Success?, impressionInfo: InternalLoadResult) {
        val eventType = if (selectedUnit == null) AdEvent2.UnmatchedRequest else AdEvent2.MatchedRequest
        val listeners = notifiers.takeIf { notificationPolicy.shouldNotify(eventType) }?.getAll()
        notifyAsync(eventType, null) {
            tracker.buildAndSend(
                impressionInfo = impressionInfo,
                unitResult = selectedUnit,
                notifiers = listeners,
            )
        }
    }

    /**
     * Example: showStartTime 1000, timestampSdkShow 1200 and timestampClick 1500 give showDelay
     * 200 and timeToShow 500. A null showStartTime gives showDelay null and timeToShow 0.
     */
    fun onImpressionError(
        impressionInfo: InternalLoadResult,
        timestampClick: Long,
        error: ShowError,
        errorSource: ErrorSource?,
        message: String?,
        showStartTime: Long?,
        timestampSdkShow: Long?,
    ) {
        // The same showDetails feeds both the quality request and the viewer event payload: the
        // delay from the show call to the SDK's show, and the time to the failure.
        val showDetails = ShowDetails(
            showDelay = showStartTime?.let { start -> timestampSdkShow?.minus(start) },
            timeToShow = timestampClick - (showStartTime ?: timestampClick),
            showError = error,
            timeToLoad = null,
        )
        // The error source and message reach only the quality request; the viewer payload gets
        // showDetails alone.
        notifyAsync(AdEvent2.ImpressionError, null) {
            tracker.buildAndSend(
                impressionInfo = impressionInfo,
                showDetails = showDetails,
                errorSource = errorSource,
                errorCause = message,
            )
        }
        trackNotification(AdEvent2.ImpressionError, impressionInfo, showDetails)
    }

    // Destroyed is special — no AdQualityEvent dispatched, but still tracked as ViewerEvent
    fun onDestroyed(impressionInfo: InternalLoadResult?) {
        // The payload is built without impression info, and lifecycleId is null when
        // impressionInfo is null.
        saveEvent(
            sessionId = sessionId,
            lifecycleId = impressionInfo?.adLifecycle?.lifecycleId,
            type = ViewerEvent.Type.Destroyed,
            qualityPayload = payloadFactory.build(),
        )
    }

    /**
     * Uses the caller's sessionId rather than the service's own, and sends no quality request.
     */
    fun trackBufferedAdReceived(
        sessionId: String,
        impressionInfo: InternalLoadResult,
    ) {
        saveEvent(
            sessionId = sessionId,
            lifecycleId = impressionInfo.adLifecycle.lifecycleId,
            type = ViewerEvent.Type.AdReceivedFromBuffer,
            qualityPayload = payloadFactory.build(impressionInfo),
        )
    }

    /** An event of a shown ad (impression, click, reward, close): sent on as the policy allows, and kept for the viewer. */
    fun onShowEvent(eventType: AdEvent2, impressionInfo: InternalLoadResult, showDetails: ShowDetails?) {
        notifyAsync(eventType, null) {
            tracker.buildAndSend(impressionInfo = impressionInfo, showDetails = showDetails)
        }
        trackNotification(eventType, impressionInfo, showDetails)
    }

    /**
     * Returns at once. adSpace is passed through unchanged, and every call in this class passes
     * null.
     */
    fun notifyAsync(
        eventType: AdEvent2,
        adSpace: String?,
        buildEvent: suspend () -> AdQualityEvent,
    ) {
        scope.launch {
            // The policy is checked inside the coroutine, so its answer when the coroutine runs
            // decides. A disallowed event never runs buildEvent.
            if (!notificationPolicy.shouldNotify(eventType)) return@launch
            val adQualityEvent = buildEvent()
            val adQualityRequest = eventDispatcher.createAdRequest(
                adSpace = adSpace,
                eventType = eventType,
                event = adQualityEvent,
            )
            eventStore.save(adQualityRequest)
        }
    }

    fun trackNotification(
        eventType: AdEvent2,
        impressionInfo: InternalLoadResult,
        showDetails: ShowDetails? = null,
    ) {
        // This when is an expression without else, so any new AdEvent2 value must be mapped here.
        // ManualClose, ReachedRequestLimit and ConfigurationError map to null, which saveEvent
        // drops.
        val viewerEventType = when (eventType) {
            AdEvent2.MatchedRequest -> ViewerEvent.Type.MatchedRequest
            AdEvent2.UnmatchedRequest -> ViewerEvent.Type.UnmatchedRequest
            AdEvent2.Impression -> ViewerEvent.Type.Impression
            AdEvent2.ImpressionError -> ViewerEvent.Type.ImpressionError
            AdEvent2.Clicked -> ViewerEvent.Type.Clicked
            AdEvent2.EarnedReward -> ViewerEvent.Type.EarnedReward
            AdEvent2.Closed -> ViewerEvent.Type.Closed
            AdEvent2.ManualClose, AdEvent2.ReachedRequestLimit, AdEvent2.ConfigurationError -> null
        }

        saveEvent(
            sessionId = sessionId,
            lifecycleId = impressionInfo.adLifecycle.lifecycleId,
            type = viewerEventType,
            qualityPayload = payloadFactory.build(impressionInfo, showDetails),
        )
    }

    fun saveEvent(
        sessionId: String?,
        lifecycleId: String?,
        type: ViewerEvent.Type?,
        qualityPayload: EventPayload,
    ) {
        // A null type returns before launching, so unmapped event types record no viewer event.
        type ?: return
        // The caller returns before the viewer event is stored, and the session id goes in as the
        // uuid.
        scope.launch {
            saveViewerEvent.execute(
                uuid = sessionId,
                lifecycleId = lifecycleId,
                type = type,
                payload = qualityPayload,
            )
        }
    }
}
