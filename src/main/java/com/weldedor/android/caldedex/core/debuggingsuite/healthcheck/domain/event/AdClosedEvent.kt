/*
 * Records an ad being closed: when, through which SDK interface, its ad type, and a placement id
 * that may be null.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

internal data class AdClosedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val placementId: String?,
    val adType: AdType
) : HealthCheckEvent
