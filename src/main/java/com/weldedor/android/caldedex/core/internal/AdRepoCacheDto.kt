/*
 * Gson maps the JSON "instances" array into this holder's list of instance DTOs.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal data class AdRepoCacheDto(
    @SerializedName("instances")
    val instances: List<AdRepoCacheInstanceDto>
)
