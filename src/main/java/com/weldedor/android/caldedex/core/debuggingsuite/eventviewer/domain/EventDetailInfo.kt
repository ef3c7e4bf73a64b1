/*
 * Holds one event's fields for Gson under snake_case JSON keys. The private constructor leaves
 * from() as the only way to build one.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain

import com.google.gson.annotations.SerializedName

internal class EventDetailInfo private constructor(
    @SerializedName("event_counter") val eventCounter: Int,
    @SerializedName("type") val type: String,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("lifecycle_id") val lifecycleId: String?,
) {
    companion object {
        /**
         * Copies the type's name, the timestamp and the lifecycle id from the event, beside a
         * counter supplied by the caller.
         */
        fun from(
            eventCounter: Int,
            viewerEvent: ViewerEvent,
        ) = EventDetailInfo(
            eventCounter = eventCounter,
            type = viewerEvent.type.name,
            timestamp = viewerEvent.timestamp,
            lifecycleId = viewerEvent.lifecycleId,
        )
    }
}
