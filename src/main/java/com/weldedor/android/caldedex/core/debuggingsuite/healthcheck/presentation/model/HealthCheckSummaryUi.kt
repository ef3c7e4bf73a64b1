/*
 * Summary state: counts per priority level on success, or a failed initialization.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model

internal sealed class HealthCheckSummaryUi {
    data class Success(
        val highPriorityCount: Int,
        val midPriorityCount: Int,
        val lowPriorityCount: Int,
    ) : HealthCheckSummaryUi()

    data object InitFailed : HealthCheckSummaryUi()
}
