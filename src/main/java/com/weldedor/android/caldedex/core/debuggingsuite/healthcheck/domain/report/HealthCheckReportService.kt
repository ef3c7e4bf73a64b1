/*
 * Declares one hook that receives the current HealthCheckState so an implementation can publish a
 * report from it.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.report

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState

internal interface HealthCheckReportService {

    fun autoPublishIfNeeded(state: HealthCheckState)

}
