/*
 * Records a load request as an immutable health-check event; both placement id and ad type are
 * required.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

internal data class LoadRequestedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val placementId: String,
    val adType: AdType
) : HealthCheckEvent
