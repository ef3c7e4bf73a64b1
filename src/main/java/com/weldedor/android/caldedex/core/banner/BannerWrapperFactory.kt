/*
 * Builds BannerWrappers that all share one notifier, creating each underlying Banner for the given
 * placement and size through the simplified SDK interface.
 */
package com.weldedor.android.caldedex.core.banner

import com.drabenex.caldedex.core.api.Banner
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface

class BannerWrapperFactory(private val notifier: BannerEventNotifier) {
    fun create(placementId: String, size: Banner.Size): BannerWrapper {
        val banner = Banner.createFrom(placementId, size, SdkInterface.Simplified)
        return BannerWrapper(notifier, placementId, banner)
    }
}
