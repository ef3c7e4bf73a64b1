/*
 * Records an ad being shown: its ad type, plus a placement id and an ad space, each of which may
 * be null.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

internal data class AdShownEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val placementId: String?,
    val adType: AdType,
    val adSpace: String?
) : HealthCheckEvent
