/*
 * Gson-mapped holder for a JSON "names" object, read as a string-to-string map.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.dto

import com.google.gson.annotations.SerializedName as JsonName

@Suppress("unused")
data class PlacementsDTO(
    @JsonName("names")
    val names: kotlin.collections.Map<String, String>
)
