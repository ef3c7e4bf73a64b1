/*
 * Gson-mapped phase entry, turned into a domain Phase by copying its name.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal data class PhaseDto(
    @SerializedName("name")
    val name: String,
) {
    fun toPhase() = Phase(name = name)
}
