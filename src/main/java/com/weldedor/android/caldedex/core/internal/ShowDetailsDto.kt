/*
 * Parses the details of one ad show from JSON, where only time_to_show is required.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/**
 * The crt key maps to creativeType, and every nullable field may be missing from JSON.
 */
internal data class ShowDetailsDto(
    @SerializedName("close_forced")
    val closeForced: Boolean?,
    @SerializedName("show_delay")
    val showDelay: Long?,
    @SerializedName("time_to_show")
    val timeToShow: Long,
    @SerializedName("time_to_close")
    val timeToClose: Long?,
    @SerializedName("error")
    val error: String?,
    @SerializedName("crt")
    val creativeType: String?
)
