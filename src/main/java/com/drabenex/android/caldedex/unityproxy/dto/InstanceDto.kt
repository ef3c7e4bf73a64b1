/*
 * Flat record of one ad-network instance's load outcome, with integer result codes that tell
 * success, failure and unused apart.
 */
package com.drabenex.android.caldedex.unityproxy.dto

data class InstanceDto(
    val result: Int,
    val id: String,
    val name: String,
    val classname: String,
    val informationEcpm: Float,
    val successEcpm: Float?,
    val latency: Long?,
    val creativeId: String?,
    val subNetworkName: String?,
    val mediation: String?,
    val adNetwork: String?,
    val error: InstanceErrorDto?,
) {

    /**
     * Values stored in result; toInstanceDto in InstanceDtoKt picks one per InstanceResult
     * variant.
     */
    companion object {
        const val RESULT_SUCCESS = 0
        const val RESULT_FAILURE = -1
        const val RESULT_UNUSED = 1
    }
}
