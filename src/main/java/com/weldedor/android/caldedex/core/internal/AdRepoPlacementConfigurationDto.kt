/*
 * Holds two per-placement flags, which Gson reads from the JSON keys single_load and
 * fill_on_close.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal data class AdRepoPlacementConfigurationDto(
    @SerializedName("single_load") val singleLoad: Boolean,
    @SerializedName("fill_on_close") val fillOnClose: Boolean,
)
