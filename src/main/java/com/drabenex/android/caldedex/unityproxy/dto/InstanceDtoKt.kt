/*
 * Converts a LoadResult's per-instance outcomes into an array of InstanceDto. toInstancesDtoArray
 * sends each InstanceResult through toInstanceDto, which picks a result code by variant and passes
 * only that variant's fields to buildInstanceDto. That helper copies id, name, classname and ecpm
 * from InstanceInformation and leaves the other fields null by default. The JvmName fixes the
 * Java-facing class name as InstanceDtoKt.
 */
@file:JvmName("InstanceDtoKt")

package com.drabenex.android.caldedex.unityproxy.dto

import com.drabenex.caldedex.core.api.entities.InstanceInformation
import com.drabenex.caldedex.core.api.entities.InstanceResult
import com.drabenex.caldedex.core.api.entities.LoadResult

/**
 * mediation has no default, so every caller must state it; Failure and Unused pass null
 * explicitly.
 */
private fun buildInstanceDto(
    result: Int,
    information: InstanceInformation,
    ecpm: Float? = null,
    latency: Long? = null,
    creativeId: String? = null,
    subNetworkName: String? = null,
    mediation: String?,
    adNetwork: String? = null,
    error: InstanceErrorDto? = null,
): InstanceDto =
    InstanceDto(
        result = result,
        id = information.id,
        name = information.name,
        classname = information.classname,
        informationEcpm = information.ecpm,
        successEcpm = ecpm,
        latency = latency,
        creativeId = creativeId,
        subNetworkName = subNetworkName,
        mediation = mediation,
        adNetwork = adNetwork,
        error = error
    )

/**
 * Failure keeps latency and error but no ecpm, and Unused keeps only the information fields.
 * Latency is truncated to whole milliseconds, so 1.7 ms becomes 1.
 */
private fun toInstanceDto(result: InstanceResult): InstanceDto = when (result) {
    is InstanceResult.Failure -> buildInstanceDto(
        result = InstanceDto.RESULT_FAILURE,
        information = result.information,
        latency = result.latencyInMillis.inWholeMilliseconds,
        error = result.error.toInstanceErrorDto(),
        mediation = null,
    )

    is InstanceResult.Success -> buildInstanceDto(
        result = InstanceDto.RESULT_SUCCESS,
        information = result.information,
        ecpm = result.ecpm,
        latency = result.latencyInMillis.inWholeMilliseconds,
        creativeId = result.creativeId,
        subNetworkName = result.subNetworkName,
        mediation = result.mediation,
        adNetwork = result.adNetwork,
    )

    is InstanceResult.Unused -> buildInstanceDto(
        result = InstanceDto.RESULT_UNUSED,
        information = result.information,
        mediation = null,
    )
}

/**
 * The array keeps the order of instances, and an empty list yields an empty array.
 */
internal fun LoadResult.toInstancesDtoArray(): Array<InstanceDto> = instances.map(::toInstanceDto).toTypedArray()
