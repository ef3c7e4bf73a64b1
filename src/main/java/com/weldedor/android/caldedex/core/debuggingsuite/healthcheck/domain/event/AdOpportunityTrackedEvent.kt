/*
 * Records a tracked ad opportunity by ad type and an optional ad space, with no placement id
 * field.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

internal data class AdOpportunityTrackedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val adType: AdType,
    val adSpace: String?
) : HealthCheckEvent
