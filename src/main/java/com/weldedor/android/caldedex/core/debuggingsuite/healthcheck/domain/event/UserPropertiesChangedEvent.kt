/*
 * Records a change of user properties; both the user id and the custom property map may be null.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event

internal data class UserPropertiesChangedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val userId: String?,
    val customProperties: Map<String, Any>?
) : HealthCheckEvent
