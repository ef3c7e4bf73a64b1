/*
 * Builds a shareable record of one placement's events, whose toString is its JSON text.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain

import com.google.gson.annotations.SerializedName
import com.weldedor.android.caldedex.core.debuggingsuite.utils.toJsonString

internal class EventDetailsShareInfo private constructor(
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("ad_type") val adType: String,
    @SerializedName("events") val events: List<EventDetailInfo>,
) {
    companion object {
        /**
         * Placement id and ad type come from the first event, so the list must not be empty, or
         * first() throws. Counters run downward: for three events they are 3, 2 and 1, so the
         * first event gets the highest number.
         */
        fun from(
            viewerEvents: List<ViewerEvent>,
        ) = EventDetailsShareInfo(
            placementId = viewerEvents.first().placementId,
            adType = viewerEvents.first().adType.name,
            events = viewerEvents.mapIndexed { index, viewerEvent ->
                EventDetailInfo.from(
                    eventCounter = viewerEvents.size - index,
                    viewerEvent = viewerEvent
                )
            }
        )
    }

    override fun toString(): String {
        return toJsonString()
    }
}
