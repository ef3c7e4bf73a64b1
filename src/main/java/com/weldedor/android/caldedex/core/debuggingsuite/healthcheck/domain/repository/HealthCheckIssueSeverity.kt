package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository

/** How much a health-check issue matters, highest first. */
enum class HealthCheckIssueSeverity {
    CRITICAL,
    WARNING,
    INFO,
}
