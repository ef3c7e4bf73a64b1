package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event

/** One SDK call the health check recorded: when, and through which interface. */
internal sealed interface HealthCheckEvent {
    val timestamp: Long
    val sdkInterface: SdkInterface
}
