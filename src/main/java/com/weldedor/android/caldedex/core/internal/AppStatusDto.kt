/*
 * Gson-mapped status payload with visibility, ready partner names, app memory figures and the last
 * exit reason; every field is private, so only reflective serialization reads them.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal class AppStatusDto(
    @SerializedName("visibility") private val visibility: String,
    @SerializedName("ready_partners") private val readyPartners: List<String>?,
    @SerializedName("memory_app_usage") private val memoryAppUsage: Int?,
    @SerializedName("memory_app_free_percentage") private val memoryAppFreePercentage: Int?,
    @SerializedName("memory_app_threshold") private val memoryAppThreshold: Int?,
    @SerializedName("last_exit_reason") private val lastExitReason: String?,
)
