package com.weldedor.android.caldedex.core.banner

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.drabenex.android.caldedex.unityproxy.banner.BannerProxy
import com.drabenex.android.caldedex.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.caldedex.unityproxy.dto.LoadResultDto
import com.drabenex.caldedex.core.api.Banner
import com.drabenex.caldedex.core.api.CaldeDexSdk
import com.evratec.TurboTeam.AppHost
import com.unity3d.player.UnityPlayerActivity
import com.weldedor.android.caldedex.TestCreatives
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.core.api.CaldeDexAds
import com.weldedor.android.caldedex.unityproxy.banner.BannerAdsProxy
import com.weldedor.android.caldedex.unityproxy.banner.UnityBannerAdsListener
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The simplified API's banners through their Unity bridge: one banner a placement, created at the
 * top, loaded, shown, moved and hidden, its events told to the game's listener with the ad space;
 * an adaptive size that fits the width it is given.
 */
@RunWith(RobolectricTestRunner::class)
class BannerAdsTest {
    private class Heard : UnityBannerAdsListener {
        val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
        override fun onLoaded(placementId: String, loadResult: LoadResultDto) { events += "loaded $placementId" }
        override fun onClicked(placementId: String) { events += "clicked $placementId" }
        override fun onImpression(placementId: String, impressionData: ImpressionDataDto) { events += "impression $placementId ${impressionData.adSpace}" }
    }

    @Test
    fun theGamesBannerThroughTheBridge() {
        AdBackend.start()
        AppHost.start()
        TestCreatives.await { CaldeDexSdk.isInitialized().takeIf { it } }
        val activity = AppHost.controller.get() as UnityPlayerActivity
        // The game's own banner goes first: two banners that each keep themselves on top would take turns.
        BannerProxy.destroy(TestCreatives.await { activity.adBanner })
        val heard = Heard()
        BannerAdsProxy.addListener(heard)
        BannerAdsProxy.create(activity, "banner", 0, 0)
        BannerAdsProxy.setAdSpace("banner", "menu")
        BannerAdsProxy.load("banner")
        assertEquals("loaded banner", TestCreatives.await { heard.events.firstOrNull() })
        assertTrue(BannerAdsProxy.isReady("banner"))
        val view = CaldeDexAds.banner.getView("banner")!!
        assertEquals(Gravity.TOP or Gravity.CENTER_HORIZONTAL, (view.layoutParams as FrameLayout.LayoutParams).gravity)
        // Created hidden; shown, it makes its impression once viewable.
        assertEquals(View.GONE, view.visibility)
        BannerAdsProxy.show("banner", 1)
        assertEquals("impression banner menu", TestCreatives.await { heard.events.getOrNull(1) })
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, (view.layoutParams as FrameLayout.LayoutParams).gravity)
        BannerAdsProxy.hide("banner")
        TestCreatives.await { (view.visibility == View.GONE).takeIf { it } }
        // A second create of the placement keeps its banner.
        BannerAdsProxy.create(activity, "banner", 2, 0)
        TestCreatives.await { (CaldeDexAds.banner.getView("banner") === view).takeIf { it } }

        val adaptive = BannerAdsProxy.createAdaptiveSize(activity, 300) as Banner.Size.Adaptive
        assertEquals(300 to 50, adaptive.width to adaptive.height)
    }
}
