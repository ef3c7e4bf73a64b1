/*
 * Gson model of one prebid result. id and params are declared non-null, while instance id, type,
 * eCPM, latency and error are nullable and stay null when absent.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

data class PrebidDTO(
    @SerializedName("id")
    val id: String,
    @SerializedName("instance_id")
    val instanceId: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("ecpm")
    val ecpm: Float?,
    @SerializedName("params")
    val params: Map<String, Any>,
    @SerializedName("latency")
    val latency: Long?,
    @SerializedName("error")
    val error: String?,
)
