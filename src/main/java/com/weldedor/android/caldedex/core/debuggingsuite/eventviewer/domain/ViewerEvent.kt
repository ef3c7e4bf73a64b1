package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.internal.InternalLoadResult
import com.weldedor.android.caldedex.core.internal.ShowDetails

/**
 * One event of an ad's life that the event viewer shows. The id comes from the SDK's clock
 * (the current time, or one more than the last id), so it is also the event's time.
 */
class ViewerEvent internal constructor(
    val id: Long,
    val sessionId: String,
    val placementId: String,
    val uuid: String?,
    val lifecycleId: String?,
    val type: Type,
    val adType: AdType,
    internal val loadResult: InternalLoadResult?,
    val showDetails: ShowDetails?,
) {
    val timestamp: Long get() = id

    enum class Type {
        Created,
        Loading,
        StartedBuffering,
        MatchedRequest,
        AdReceivedFromBuffer,
        UnmatchedRequest,
        FailedRequest,
        Impression,
        ImpressionError,
        Clicked,
        EarnedReward,
        Closed,
        Destroyed,
    }
}
