/*
 * Records a failed initialization; it carries no error detail, only the timestamp and SDK
 * interface.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event

internal data class InitFailedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface
) : HealthCheckEvent
