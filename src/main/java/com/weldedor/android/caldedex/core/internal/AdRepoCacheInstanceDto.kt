/*
 * Holds one cached ad instance read by Gson, mapping the JSON keys id, partner, ecpm and placement
 * onto same-named properties.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

data class AdRepoCacheInstanceDto(
    @SerializedName("id") val id: String,
    @SerializedName("partner") val partner: String,
    @SerializedName("ecpm") val ecpm: Double,
    @SerializedName("placement") val placement: String,
)
