/*
 * Keeps one banner wrapper per placement id for the simplified API and forwards each call to it. A
 * placement must be created first: load, readiness, ad space and view calls look the wrapper up,
 * and without one they do nothing or return false or null.
 */
package com.weldedor.android.caldedex.core.banner

import android.view.View
import com.drabenex.caldedex.core.api.Banner
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.api.BannerAds
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface

/**
 * The simplified API's banners: one banner a placement ([BannerWrapperFactory]), made by its first
 * create and kept, whose events reach every listener through [notifier].
 */
internal class DefaultBannerAds(
    private val notifier: BannerEventNotifier = BannerEventNotifier(),
    private val wrapperFactory: BannerWrapperFactory = BannerWrapperFactory(notifier),
) : BannerAds {
    private val banners = mutableMapOf<String, BannerWrapper>()

    override fun addListener(listener: BannerAds.Listener) = notifier.addListener(listener)

    override fun create(placementId: String, size: Banner.Size) {
        // getOrPut keeps the first wrapper, so a second create with another size is ignored.
        banners.getOrPut(placementId) { wrapperFactory.create(placementId, size) }
    }

    override fun load(placementId: String) {
        // The request is recorded for the health check even when no banner exists for the
        // placement.
        HealthCheck.loadRequested(SdkInterface.Simplified, placementId, AdType.BANNER)
        banners[placementId]?.load()
    }

    override fun isReady(placementId: String): Boolean = banners[placementId]?.isReady() ?: false

    override fun setAdSpace(placementId: String, adSpace: String?) {
        banners[placementId]?.adSpace = adSpace
    }

    override fun getView(placementId: String): View? = banners[placementId]?.view
}
