package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/**
 * One instance of a waterfall as the events and the waterfall result send it: its load time,
 * eCPM and the error code of a failed load.
 */
internal data class WaterfallInstance(
    @SerializedName("instance_id") val instanceId: String,
    @SerializedName("adapter_code") val adapterCode: String?,
    @SerializedName("sub_network_code") val subNetworkCode: String?,
    @SerializedName("network") val network: String,
    @SerializedName("sub_network") val subNetwork: String?,
    @SerializedName("ecpm") val ecpm: Double?,
    @SerializedName("creative_id") val creativeId: String?,
    @SerializedName("load_time") val loadTime: Long,
    @SerializedName("response_time") val responseTime: Long?,
    @SerializedName("error") val error: String?,
    @SerializedName("extras") val extras: Map<String, Any?>?,
    @SerializedName("event") val event: EventOrigin?,
)
