package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event

/**
 * Event emitted when an adapter is already initialized.
 *
 * @property timestamp Time when the event occurred
 * @property sdkInterface The SDK interface used in the integration
 * @property name The adapter name
 */
internal data class AdapterAlreadyInitializedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val name: String
) : HealthCheckEvent
