package com.weldedor.android.caldedex.core.internal

/**
 * The counts are always present, while the wait average and maximum may be null.
 */
internal data class AdRepoLoadDemandDto(
    @u5.c_2("requests") val requests: Long,
    @u5.c_2("deferred_requests") val deferredRequests: Long,
    @u5.c_2("pending_requests") val pendingRequests: Long,
    @u5.c_2("resolution_wait_avg") val resolutionWaitAverageMillis: Double?,
    @u5.c_2("resolution_wait_max") val resolutionWaitMaxMillis: Long?,
    @u5.c_2("iaf_resolutions") val iafResolutions: Long
)
