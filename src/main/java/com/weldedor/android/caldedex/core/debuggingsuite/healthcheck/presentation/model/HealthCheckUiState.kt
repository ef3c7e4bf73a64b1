/*
 * Holds the health check screen state as three issue sections plus an init-failure flag, and
 * offers factories for an empty state and a failed-init state.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model

data class HealthCheckUiState(
    val criticalSection: IssueSection,
    val warningSection: IssueSection,
    val informativeSection: IssueSection,
    val initFailed: Boolean = false,
) {
    /**
     * True only when none of the three sections is visible; it is computed per instance, so copy()
     * recomputes it.
     */
    val isEmpty = !criticalSection.isVisible && !warningSection.isVisible && !informativeSection.isVisible

    companion object {
        fun empty() = HealthCheckUiState(
            criticalSection = IssueSection.empty(IssueSection.Type.BLOCKING),
            warningSection = IssueSection.empty(IssueSection.Type.RECOMMENDED),
            informativeSection = IssueSection.empty(IssueSection.Type.INFORMATIVE),
            initFailed = false
        )
        /**
         * Reuses empty(), so only the flag differs from the empty state.
         */
        fun initFailed() = empty().copy(initFailed = true)
    }
}
