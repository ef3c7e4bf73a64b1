/*
 * Builds a LoadResultDto from a core LoadResult by copying its waterfall and lifecycle ids,
 * turning its instances into an array and its extras into a PropertiesMapDto.
 */
package com.drabenex.android.caldedex.unityproxy.dto

import com.drabenex.caldedex.core.api.entities.LoadResult

// Intermediate object DTO to be accessed by Unity
class LoadResultDto(
    val waterfallId: String,
    val lifecycleId: String,
    val instances: Array<InstanceDto>,
    val extras: PropertiesMapDto
) {
    companion object {
        fun from(loadResult: LoadResult) = LoadResultDto(
            loadResult.waterfallId,
            loadResult.lifecycleId,
            loadResult.toInstancesDtoArray(),
            PropertiesMapDto.from(loadResult.extras)
        )
    }
}
