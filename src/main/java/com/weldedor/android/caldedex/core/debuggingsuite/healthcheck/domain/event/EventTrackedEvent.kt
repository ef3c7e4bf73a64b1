/*
 * Records a named tracked event; its properties map may be null rather than empty.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event

internal data class EventTrackedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val name: String,
    val properties: Map<String, Any>?
) : HealthCheckEvent
