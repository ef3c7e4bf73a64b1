/*
 * Carries one event's session, placement and ad type, plus whichever of load result, show details
 * or HTTP error applies; each of those three defaults to null.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain

import com.drabenex.caldedex.core.api.entities.HttpError
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.internal.InternalLoadResult
import com.weldedor.android.caldedex.core.internal.ShowDetails

internal class EventPayload(
    val sessionId: String,
    val placementId: String,
    val adType: AdType,
    val loadResult: InternalLoadResult? = null,
    val showDetails: ShowDetails? = null,
    val httpError: HttpError? = null,
)
