/*
 * Converts each network result of a MediationResult, in order, into a MediationResultDto.
 */
package com.drabenex.android.caldedex.unityproxy.dto

import com.drabenex.caldedex.core.api.entities.MediationResult

fun MediationResult.toMediationResultDto() = MediationResultDto(
    networks.map { it.toNetworkInitResultDto() }.toTypedArray()
)
