/*
 * Both ads come from one LevelPlay start. The banner records its events through its own listener
 * into a list, while the native ad uses LevelPlayHost's Heard and is rendered into a container
 * added to the launcher activity.
 */
package com.drabenex.caldedex.mediation.melvelix

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.drabenex.caldedex.core.api.Banner
import com.drabenex.caldedex.core.api.Native
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.domain.native_.NativeLayout
import com.drabenex.caldedex.core.domain.native_.NativeRenderConfiguration
import com.drabenex.caldedex.core.domain.native_.NativeViewTags
import com.drabenex.caldedex.mediation.melvelix.LevelPlayHost.UNIT
import com.evratec.TurboTeam.R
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

/**
 * LevelPlay's banner and native ad through the ad SDK's public API: loaded with LevelPlay's revenue; the banner placed by
 * the app and counted once seen, the native ad rendered into the app's layout.
 */
@RunWith(RobolectricTestRunner::class)
class LevelPlayInlineTest {
    @Test
    fun bannerAndNativeLoadedAndShown() {
        LevelPlayHost.start()
        // A revenue of 0.001 per impression is reported as an eCPM of 1.0, that is 1000 times as
        // much.
        LevelPlay.fill(UNIT, 0.001, "unityads")
        // Synchronized, since the listener may add events from another thread while
        // TestCreatives.await reads the list.
        val events = Collections.synchronizedList(mutableListOf<String>())
        val banner = Banner.create("banner", Banner.Size.Phone)
        banner.listener = object : Banner.Listener {
            override fun onLoaded(loadResult: LoadResult) = loadResult.successResultOrNull()!!.let { events += "loaded ${it.ecpm} ${it.subNetworkName}" }
            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { events += "failed to load: $loadError" }
            override fun onImpression(impressionData: ImpressionData) { events += "impression ${impressionData.placementId} ${impressionData.ecpm}" }
            override fun onClicked() = Unit
        }
        val game = AppHost.controller.get()
        // -2 is WRAP_CONTENT. The banner view is in the activity before the load, so the
        // impression expected below can be counted.
        game.addContentView(banner.view, ViewGroup.LayoutParams(-2, -2))
        banner.load()

        // Waits for at least two events and copies them, so the load must be heard before the
        // impression.
        assertEquals(listOf("loaded 1.0 unityads", "impression banner 1.0"), TestCreatives.await { events.takeIf { it.size >= 2 }?.toList() })
        // The ad SDK's banner view holds LevelPlay's own banner view as its first child.
        assertTrue(banner.view.getChildAt(0) is LevelPlayBannerAdView)

        // LevelPlay's native ads come for their placement, none named here.
        LevelPlay.fill("native", 0.002, "unityads")
        val heard = LevelPlayHost.Heard()
        val native = Native.create("native_feed").apply { setListener(heard) }
        assertEquals("loaded 2.0 unityads", heard.after { native.load() })
        // -1 is MATCH_PARENT. The container is attached before the show, so the rendered ad sits
        // in the activity.
        val container = FrameLayout(game).also { game.addContentView(it, ViewGroup.LayoutParams(-1, -1)) }
        // These tags tell the renderer which views of R.layout.native_ad hold the title, body and
        // call to action.
        val tags = NativeViewTags(titleLabelTag = R.id.native_title, bodyLabelTag = R.id.native_body, callToActionButtonTag = R.id.native_call_to_action)
        native.show(container, NativeRenderConfiguration(NativeLayout(R.layout.native_ad, tags)), null, false)
        // LevelPlay tells a native ad's impression (and clicks), no show of its own.
        assertEquals("impression native_feed 2.0", TestCreatives.await { heard.events.firstOrNull() })
        // The render filled the title view from the ad's own title.
        assertEquals("LevelPlay stand-in ad", container.findViewById<TextView>(R.id.native_title)!!.text.toString())
    }
}
