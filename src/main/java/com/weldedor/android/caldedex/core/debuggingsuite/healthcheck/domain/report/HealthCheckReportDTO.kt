/*
 * Holds a health check report for Gson serialization, where each property is written under the
 * snake_case key given in its SerializedName annotation.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.report

import com.google.gson.annotations.SerializedName as c_2

internal data class HealthCheckReportDTO(
    @c_2("gate_state")
    val gateState: String,
    @c_2("generated_at")
    val generatedAt: Long,
    @c_2("issues")
    val issues: List<HealthCheckIssueStateDTO>
)
