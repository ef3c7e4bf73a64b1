/*
 * Carries one prebid outcome as flat fields, with result 0 for success and -1 for failure.
 */
package com.drabenex.android.caldedex.unityproxy.dto

data class PrebidResultDto(
    val result: Int,
    val bidderName: String,
    val bidId: String,
    val latency: Long,
    val extras: Map<String, Any>,
    val bidEcpm: Float?,
    val error: InstanceErrorDto?
) {
    companion object {
        const val RESULT_SUCCESS = 0
        const val RESULT_FAILURE = -1
    }
}
