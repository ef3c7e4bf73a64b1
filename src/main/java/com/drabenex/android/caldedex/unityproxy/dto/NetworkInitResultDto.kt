/*
 * Holds one network's initialization outcome and name, with error allowed to be null.
 */
package com.drabenex.android.caldedex.unityproxy.dto

data class NetworkInitResultDto(
    val isSuccess: Boolean,
    val name: String,
    val error: InstanceErrorDto?
)
