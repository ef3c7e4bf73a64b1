package com.drabenex.caldedex.core.api

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

/** An app-open placement of the classic API. */
class AppOpen private constructor(placementId: String) : FullscreenAd<AppOpen.Listener>(placementId, AdType.APP_OPEN) {
    interface Listener : FullscreenAd.Listener

    companion object {
        @JvmStatic
        fun create(placementId: String): AppOpen = AppOpen(placementId)
    }
}
