/*
 * Maps Gson-read retry settings (initial delay, multiplier and max delay) one-for-one into
 * RetryConfiguration, with no checks or unit conversion.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal data class RetryLoadConfigurationDTO(
    @SerializedName("initial_delay") private val initialDelay: Int,
    @SerializedName("multiplier") private val multiplier: Float,
    @SerializedName("max_delay") private val maxDelay: Int
) {
    fun toRetryConfiguration() = RetryConfiguration(
        initialDelay = initialDelay,
        multiplier = multiplier,
        maxDelay = maxDelay
    )
}
