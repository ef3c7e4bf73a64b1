/*
 * Records an ad being created; unlike the closed and shown events, its placement id is required
 * and cannot be null.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

internal data class AdCreatedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val placementId: String,
    val adType: AdType
) : HealthCheckEvent
