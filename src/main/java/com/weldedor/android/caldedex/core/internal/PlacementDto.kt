/*
 * Carries a placement id and two optional flags read from the short JSON keys sl and foc.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

data class PlacementDto(
    @SerializedName("id")
    val id: String,
    @SerializedName("sl")
    val singleLoad: Boolean?,
    @SerializedName("foc")
    val fillOnClose: Boolean?
)
