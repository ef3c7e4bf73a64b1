package com.drabenex.caldedex.core.api

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface

/** A rewarded placement of the classic API; its listener also hears the reward earned. */
class Rewarded private constructor(placementId: String) : FullscreenAd<Rewarded.Listener>(placementId, AdType.REWARDED) {
    interface Listener : FullscreenAd.Listener {
        fun onEarnedReward()
    }

    companion object {
        @JvmStatic
        fun create(placementId: String): Rewarded = Rewarded(placementId)

        /** The ad of a placement for another of the SDK's interfaces, which the health check hears of. */
        internal fun createFrom(placementId: String, sdkInterface: SdkInterface): Rewarded =
            create(placementId).also { HealthCheck.adCreated(sdkInterface, placementId, AdType.REWARDED) }
    }
}
