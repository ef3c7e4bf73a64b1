package com.drabenex.caldedex.core.api

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface

/** An interstitial placement of the classic API. */
class Interstitial private constructor(placementId: String) : FullscreenAd<Interstitial.Listener>(placementId, AdType.INTERSTITIAL) {
    interface Listener : FullscreenAd.Listener

    companion object {
        @JvmStatic
        fun create(placementId: String): Interstitial = Interstitial(placementId)

        /** The ad of a placement for another of the SDK's interfaces, which the health check hears of. */
        internal fun createFrom(placementId: String, sdkInterface: SdkInterface): Interstitial =
            create(placementId).also { HealthCheck.adCreated(sdkInterface, placementId, AdType.INTERSTITIAL) }
    }
}
