/*
 * Gson-mapped record of ad-repository load demand, with request counts and resolution wait
 * statistics under snake_case JSON keys.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Only the average and maximum wait fields are nullable; every counter is a non-null Long.
 */
internal data class AdRepoLoadDemandDto(
    @SerializedName("requests") val requests: Long,
    @SerializedName("deferred_requests") val deferredRequests: Long,
    @SerializedName("pending_requests") val pendingRequests: Long,
    @SerializedName("resolution_wait_avg") val resolutionWaitAverageMillis: Double?,
    @SerializedName("resolution_wait_max") val resolutionWaitMaxMillis: Long?,
    @SerializedName("iaf_resolutions") val iafResolutions: Long
)
