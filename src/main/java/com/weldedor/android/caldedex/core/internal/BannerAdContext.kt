package com.weldedor.android.caldedex.core.internal

import android.app.Application
import com.drabenex.caldedex.core.api.Banner
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.domain.context.ActivityProvider

/**
 * Contains every required information to handle a banner ad.
 */
internal class BannerAdContext(
    val placementId: String,
    val application: Application,
    val adType: AdType,
    val bannerSize: Banner.Size?,
    val waterfallRequest: CoroutineDispatchers,
    val bannerListener: CachingMediationProvider,
    val activityProvider: ActivityProvider = ServiceLocator.activityProvider,
    val adDisplayConfig: MediationNetworkMappingService,
    val adLoader: BannerAdLoader,
)
