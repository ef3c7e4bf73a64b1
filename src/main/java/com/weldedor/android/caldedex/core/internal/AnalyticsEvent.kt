package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * JSON keys differ from property names: timestamps goes out as "lts" and sessionState as "sns";
 * both may be null.
 */
internal class AnalyticsEvent(
    @SerializedName("id")
    private val id: String,
    @SerializedName("name")
    private val name: String,
    @SerializedName("elapsed_ms")
    private val elapsedMs: Long,
    @SerializedName("session_id")
    private val sessionId: String,
    @SerializedName("user_properties")
    private val userProperties: UserProperties2,
    @SerializedName("device")
    private val device: DeviceDto,
    @SerializedName("consent")
    private val consent: ConsentData2,
    @SerializedName("lts")
    private val timestamps: SessionMetricsDto?,
    @SerializedName("sns")
    private val sessionState: SessionScopeDto?
)

/** One event of the batch: the [header] fields at the top of its JSON and the [event] part, by kind (see [MaxAdMapper]). */
@JsonAdapter(MaxAdMapper::class)
internal class AnalyticsEvent2(val header: AnalyticsEvent, val event: AnalyticsEvent3)
