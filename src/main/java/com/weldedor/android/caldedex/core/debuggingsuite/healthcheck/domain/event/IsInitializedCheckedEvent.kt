/*
 * Records the boolean result of an initialization check, with its timestamp and calling interface.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event

internal data class IsInitializedCheckedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val result: Boolean
) : HealthCheckEvent
