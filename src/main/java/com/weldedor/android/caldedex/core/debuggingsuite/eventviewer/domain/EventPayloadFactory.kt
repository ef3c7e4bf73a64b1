/*
 * Creates event payloads for a fixed placement and ad type, so callers pass only the
 * event-specific parts.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain

import com.drabenex.caldedex.core.api.entities.HttpError
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.internal.InternalLoadResult
import com.weldedor.android.caldedex.core.internal.SdkSettings
import com.weldedor.android.caldedex.core.internal.ShowDetails

internal class EventPayloadFactory(
    private val placementId: String,
    private val adType: AdType,
    private val sessionIdGenerator: SdkSettings,
) {
    /**
     * The session id is read from the settings object's name on each call, so every payload takes
     * the value current at build time.
     */
    fun build(
        loadResult: InternalLoadResult? = null,
        showPayload: ShowDetails? = null,
        httpError: HttpError? = null,
    ) = EventPayload(
        sessionId = sessionIdGenerator.name,
        placementId = placementId,
        adType = adType,
        loadResult = loadResult,
        showDetails = showPayload,
        httpError = httpError
    )
}
