package com.weldedor.android.caldedex.core.internal

import android.os.SystemClock
import java.io.IOException

/**
 * Guards the backend requests: after errorCountThreshold failures in a row (answers whose code the
 * configuration lists, or I/O failures), the circuit opens and requests are refused with
 * [CircuitOpenException] for openCircuitTime; a success closes it again.
 */
internal class CircuitBreaker(
    private val configuration: CircuitBreakerConfigurationDTO = CircuitBreakerConfigurationDTO.DEFAULT,
    private val clock: () -> Long = SystemClock::elapsedRealtime,
) {
    private var failures = 0
    private var openUntil = 0L
    private var openCode: Int? = null

    /**
     * Runs block unless the circuit is open. A failure that opens the circuit is handed to
     * onUnblockedFailure and answered with [CircuitOpenException].
     */
    fun <T> execute(block: () -> T, onUnblockedFailure: (T) -> Unit, classify: (T) -> Int?): T {
        synchronized(this) {
            if (clock() < openUntil) throw CircuitOpenException(openCode)
        }
        val result = block()
        val code = classify(result)
        val opened = synchronized(this) {
            when {
                code == null -> { failures = 0; false }
                code in configuration.errorCodes -> { failure(code); clock() < openUntil }
                else -> false
            }
        }
        if (opened) {
            onUnblockedFailure(result)
            throw CircuitOpenException(code)
        }
        return result
    }

    @Synchronized
    fun recordFailure(exception: IOException) {
        failure(null)
    }

    private fun failure(code: Int?) {
        failures++
        if (failures >= configuration.errorCountThreshold) {
            failures = 0
            openCode = code
            openUntil = clock() + configuration.openCircuitTime
        }
    }
}
