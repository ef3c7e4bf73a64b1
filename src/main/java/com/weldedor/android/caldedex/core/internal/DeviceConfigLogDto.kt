package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/** The device of a log batch to caldedex/logs, as it is when the batch is sent. */
internal data class DeviceConfigLogDto(
    @SerializedName("platform") val platform: String,
    @SerializedName("os_version") val osVersion: String,
    @SerializedName("device_model") val deviceModel: String,
    @SerializedName("manufacturer") val manufacturer: String,
    @SerializedName("language") val language: String,
    @SerializedName("country") val country: String,
    @SerializedName("connection_type") val connectionType: String,
    @SerializedName("carrier") val carrier: String,
    @SerializedName("screen_size") val screenSize: String,
    @SerializedName("is_tablet") val isTablet: Boolean,
    @SerializedName("timezone") val timezone: String,
    @SerializedName("advertising_id") val advertisingId: String,
    @SerializedName("limit_ad_tracking") val limitAdTracking: Boolean,
    @SerializedName("user_agent") val userAgent: String,
)
