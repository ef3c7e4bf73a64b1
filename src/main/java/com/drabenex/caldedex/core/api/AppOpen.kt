package com.drabenex.caldedex.core.api

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface

/** An app-open placement of the classic API. */
class AppOpen private constructor(placementId: String) : FullscreenAd<AppOpen.Listener>(placementId, AdType.APP_OPEN) {
    interface Listener : FullscreenAd.Listener

    companion object {
        @JvmStatic
        fun create(placementId: String): AppOpen = AppOpen(placementId)

        /** The ad of a placement for another of the SDK's interfaces, which the health check hears of. */
        internal fun createFrom(placementId: String, sdkInterface: SdkInterface): AppOpen =
            create(placementId).also { HealthCheck.adCreated(sdkInterface, placementId, AdType.APP_OPEN) }
    }
}
