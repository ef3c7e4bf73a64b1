/*
 * Records a completed initialization, holding only the shared timestamp and SDK interface.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event

internal data class InitCompletedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface
) : HealthCheckEvent
