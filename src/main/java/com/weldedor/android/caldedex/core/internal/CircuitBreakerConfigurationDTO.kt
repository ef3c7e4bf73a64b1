/*
 * Holds circuit breaker settings that Gson reads from snake_case keys. By default the circuit
 * stays open for 120000 ms (two minutes) and the error threshold is two.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal data class CircuitBreakerConfigurationDTO(
    @SerializedName("open_circuit_time") val openCircuitTime: Long = 2 * 60 * 1000L,
    @SerializedName("error_codes") val errorCodes: List<Int>,
    @SerializedName("error_count_threshold") val errorCountThreshold: Int = 2
) {
    fun isValid(): Boolean {
        // The null check stays even though the type is non-null, because Gson can leave a missing
        // list as null.
        return errorCodes != null && openCircuitTime > 0
    }

    companion object {
        /**
         * Uses the default open time and threshold with a fixed list of error codes.
         */
        val DEFAULT = CircuitBreakerConfigurationDTO(
            errorCodes = listOf(
                500,
                501,
                502,
                503,
                504,
                -1001,
                -1003,
                -1004,
                997,
                980,
                981,
                451,
                996
            )
        )
    }
}
