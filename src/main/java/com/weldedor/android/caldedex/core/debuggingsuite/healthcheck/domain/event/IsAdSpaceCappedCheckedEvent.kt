/*
 * Records the boolean result of an ad-space capping check for a named ad space and ad type.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

internal data class IsAdSpaceCappedCheckedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val adSpace: String,
    val adType: AdType,
    val result: Boolean
) : HealthCheckEvent
