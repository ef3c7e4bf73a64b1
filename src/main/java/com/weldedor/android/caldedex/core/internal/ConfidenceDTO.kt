/*
 * Gson-mapped pair of a timeout and a threshold, both Long values.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal data class ConfidenceDTO(
    @SerializedName("timeout")
    val timeout: Long,
    @SerializedName("threshold")
    val threshold: Long,
)
