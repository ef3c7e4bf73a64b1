/*
 * Captures one initialization call as an immutable health-check event with its test and verbose
 * flags, optional ids, and a CMP automation flag that defaults to false.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event

internal data class InitStartedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val test: Boolean,
    val verbose: Boolean,
    val userId: String?,
    val appKey: String?,
    val isCMPAutomationEnabled: Boolean = false
) : HealthCheckEvent
