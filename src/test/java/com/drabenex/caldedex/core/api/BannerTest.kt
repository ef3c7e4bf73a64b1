package com.drabenex.caldedex.core.api

import android.content.res.Resources
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.os.Looper
import com.drabenex.android.caldedex.unityproxy.banner.BannerProxy
import com.drabenex.android.caldedex.unityproxy.banner.UnityBannerListener
import com.drabenex.android.caldedex.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.caldedex.unityproxy.dto.InstanceDto
import com.drabenex.android.caldedex.unityproxy.dto.LoadErrorDto
import com.drabenex.android.caldedex.unityproxy.dto.LoadResultDto
import com.drabenex.android.caldedex.unityproxy.dto.PrebidResultDto
import com.drabenex.android.caldedex.unityproxy.dto.ShowErrorDto
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.evratec.TurboTeam.AppHost
import com.unity3d.player.UnityPlayerActivity
import com.weldedor.android.caldedex.TestCreatives
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.inline.TestNetworkBannerView
import java.time.Duration
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog

/**
 * The classic banner: the game's banner through the Unity bridge (created at the bottom, loaded,
 * shown once loaded, its impression once viewable, hidden, moved, destroyed), one at x/y with its
 * ad space, counted only once shown, one refreshed by its network after its interval while shown
 * and not while hidden, and a placement the settings don't allow.
 */
@RunWith(RobolectricTestRunner::class)
class BannerTest {
    private class Heard : Banner.Listener {
        val events: MutableList<Any> = Collections.synchronizedList(mutableListOf())
        override fun onLoaded(loadResult: LoadResult) { events += loadResult }
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { events += loadError }
        override fun onImpression(impressionData: ImpressionData) { events += impressionData }
        override fun onClicked() = Unit
    }

    private val backend = AdBackend.start()

    private fun gameLogs() = ShadowLog.getLogsForTag("Game").map { it.msg }

    private fun activity() = AppHost.controller.get() as UnityPlayerActivity

    /** The banner views placed in the game's screen (the network's views inside them). */
    private fun bannerViews(): List<FrameLayout> {
        val content = activity().findViewById<FrameLayout>(android.R.id.content)!!
        return (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<FrameLayout>()
            .filter { it.childCount == 1 && it.getChildAt(0) is TestNetworkBannerView }
    }

    private fun px(dp: Int) = (dp * Resources.getSystem().displayMetrics.density).toInt()

    @Test
    fun theGamesBannersThroughTheBridge() {
        backend.setApp("turboteam-android", "caldedex-session-1", setOf("interstitial", "rewarded", "banner"), emptyMap(), setOf("use_settings_placements_enabled"))
        AppHost.start()
        // The game's banner: created at the bottom, loaded, shown once loaded, its impression once viewable.
        TestCreatives.await { gameLogs().takeIf { it.contains("banner: impression") } }
        val id = activity().adBanner
        val view = bannerViews().single()
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, (view.layoutParams as FrameLayout.LayoutParams).gravity)
        assertTrue(BannerProxy.isReady(id))
        BannerProxy.hide(id)
        TestCreatives.await { (view.visibility == View.GONE).takeIf { it } }
        BannerProxy.show(id, 10, 20)
        TestCreatives.await { (view.visibility == View.VISIBLE).takeIf { it } }
        val moved = view.layoutParams as FrameLayout.LayoutParams
        assertEquals(Gravity.TOP or Gravity.LEFT, moved.gravity)
        assertEquals(px(10) to px(20), moved.leftMargin to moved.topMargin)
        BannerProxy.destroy(id)
        TestCreatives.await { (view.parent == null).takeIf { it } }
        assertFalse(BannerProxy.isReady(id))

        // One at x/y with its ad space, loaded hidden: no impression until it is shown, then one.
        val heard = UnityHeard()
        val other = BannerProxy.create(activity(), "banner", 0, 30, 40, false, false, heard)
        BannerProxy.setAdSpace(other, "shop")
        BannerProxy.hide(other)
        BannerProxy.load(other, null)
        TestCreatives.await { heard.events.firstOrNull { it == "loaded" } }
        val at = bannerViews().single().layoutParams as FrameLayout.LayoutParams
        assertEquals(px(30) to px(40), at.leftMargin to at.topMargin)
        idle(5000)
        assertEquals(listOf("loaded"), heard.events.toList())
        BannerProxy.show(other)
        assertEquals("impression shop", TestCreatives.await { heard.events.firstOrNull { it.startsWith("impression") } })
        idle(5000)
        assertEquals(1, heard.events.count { it.startsWith("impression") })

        // The network's refresh: after its interval while shown, a new load and impression; none while hidden.
        BannerProxy.destroy(other)
        backend.setInstanceParams(mapOf("auto_refresh" to "true", "refresh_time" to "2000"))
        // Each refresh restarts the test view's logo animation before it ends, so frames never stop;
        // unpaused, Robolectric's choreographer moves the clock on at each frame, and the looper never idles.
        ShadowChoreographer.setPaused(true)
        val refreshing = UnityHeard()
        val refreshed = BannerProxy.create(activity(), "banner", 0, 1, false, false, refreshing)
        BannerProxy.load(refreshed, null)
        TestCreatives.await { refreshing.events.firstOrNull { it.startsWith("impression") } }
        idle(2500)
        TestCreatives.await { refreshing.events.takeIf { events -> events.count { it.startsWith("impression") } == 2 } }
        assertEquals(2, refreshing.events.count { it == "loaded" })
        BannerProxy.hide(refreshed)
        idle(10000)
        assertEquals(2, refreshing.events.count { it == "loaded" })

        // A placement the settings don't allow: it fails at once, with no request.
        val failed = Heard()
        Banner.create("sidebar", Banner.Size.Mrec).apply { listener = failed }.load()
        assertEquals(LoadError.PlacementDisabled, TestCreatives.await { failed.events.firstOrNull() })
        assertTrue(backend.received().none { it.headers["x3m-placement-id"] == "sidebar" })
    }

    /** Runs the main thread's clock on by [ms]. */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The game's side of a banner's bridge listener, as a test hears it. */
    private class UnityHeard : UnityBannerListener {
        val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
        override fun onPrebiddingFinished(results: Array<PrebidResultDto>) = Unit
        override fun onLoaded(loadResult: LoadResultDto, extras: Map<String, Any>) { events += "loaded" }
        override fun onFailedToLoad(loadError: LoadErrorDto, loadResult: LoadResultDto?) { events += "failed to load" }
        override fun onFailedToShow(showError: ShowErrorDto) = Unit
        override fun onShowed() = Unit
        override fun onClicked() = Unit
        override fun onDismissed() = Unit
        override fun onImpression(impressionData: ImpressionDataDto) { events += "impression ${impressionData.adSpace}" }
        override fun onNetworkImpression(instances: Array<InstanceDto>, extras: Map<String, Any>) = Unit
    }
}
