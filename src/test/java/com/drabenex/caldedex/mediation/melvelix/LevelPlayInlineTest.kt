package com.drabenex.caldedex.mediation.melvelix

import android.view.ViewGroup
import com.drabenex.caldedex.core.api.Banner
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.mediation.melvelix.LevelPlayHost.UNIT
import com.evratec.TurboTeam.AppHost
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.weldedor.android.caldedex.TestCreatives
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** LevelPlay's banner through the ad SDK's public API: loaded with LevelPlay's revenue, placed by the app, counted once seen. */
@RunWith(RobolectricTestRunner::class)
class LevelPlayInlineTest {
    @Test
    fun bannerLoadedAndSeen() {
        LevelPlayHost.start()
        LevelPlay.fill(UNIT, 0.001, "unityads")
        val events = Collections.synchronizedList(mutableListOf<String>())
        val banner = Banner.create("banner", Banner.Size.Phone)
        banner.listener = object : Banner.Listener {
            override fun onLoaded(loadResult: LoadResult) = loadResult.successResultOrNull()!!.let { events += "loaded ${it.ecpm} ${it.subNetworkName}" }
            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { events += "failed to load: $loadError" }
            override fun onImpression(impressionData: ImpressionData) { events += "impression ${impressionData.placementId} ${impressionData.ecpm}" }
            override fun onClicked() = Unit
        }
        AppHost.controller.get().addContentView(banner.view, ViewGroup.LayoutParams(-2, -2))
        banner.load()

        assertEquals(listOf("loaded 1.0 unityads", "impression banner 1.0"), TestCreatives.await { events.takeIf { it.size >= 2 }?.toList() })
        assertTrue(banner.view.getChildAt(0) is LevelPlayBannerAdView)
    }
}
