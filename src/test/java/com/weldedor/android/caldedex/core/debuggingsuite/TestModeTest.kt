/*
 * Starts the game with use_settings_placements_enabled and a server waterfall that cannot fill. It
 * then switches test mode on through the first control of its settings screen and loads and shows
 * an interstitial. The load must come from the local test-mode waterfall and never reach the
 * backend. The show plays the creative's screen through TestCreatives and must report the show,
 * the impression, the click and the dismissal, in that order.
 */
package com.weldedor.android.caldedex.core.debuggingsuite

import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.Switch
import com.drabenex.caldedex.core.R
import com.drabenex.caldedex.core.api.CaldeDexSdk
import com.drabenex.caldedex.core.api.Interstitial
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.InstanceResult
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.TestCreatives
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.TestModeConfigActivity
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Test mode, switched on in its settings screen: the placement's waterfall is the local one of the
 * test-mode network, which fills it and shows its test creative.
 */
@RunWith(RobolectricTestRunner::class)
class TestModeTest {
    /**
     * Started as a field, so the backend runs before the test method does.
     */
    private val backend = AdBackend.start()

    @Test
    fun testModeFillsAndShowsTheTestCreative() {
        backend.setApp("turboteam-android", "caldedex-session-1", setOf("level_end"), emptyMap(), setOf("use_settings_placements_enabled"))
        // The server's waterfalls have no network that fills here.
        backend.setWaterfall(mapOf("AppLovin" to "com.drabenex.caldedex.mediation.applovin.CaldeDexAppLovinMediationNetwork"))
        AppHost.start()
        TestCreatives.await { CaldeDexSdk.isInitialized().takeIf { it } }

        // The test-mode settings screen: its first control switches the test-mode ads on.
        val settings = Robolectric.buildActivity(TestModeConfigActivity::class.java).setup().get()
        // The screen's nesting is content, then a ScrollView, then the form; these casts fail if
        // that nesting changes.
        val form = (settings.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ScrollView).getChildAt(0) as ViewGroup
        (form.getChildAt(0) as Switch).performClick()

        // Records load results, errors and show events in the order they arrive, with show events
        // as strings.
        val heard = Collections.synchronizedList(mutableListOf<Any>())
        val interstitial = Interstitial.create("level_end").apply {
            setListener(object : Interstitial.Listener {
                override fun onLoaded(loadResult: LoadResult) { heard += loadResult }
                override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { heard += loadError }
                override fun onFailedToShow(showError: ShowError) { heard += showError }
                override fun onShowed() { heard += "showed" }
                override fun onClicked() { heard += "clicked" }
                override fun onDismissed() { heard += "dismissed" }
                override fun onImpression(impressionData: ImpressionData) { heard += "impression" }
            })
        }
        interstitial.load()
        // A failed load puts a LoadError first, and this cast then throws.
        val result = TestCreatives.await { heard.firstOrNull() } as LoadResult
        assertEquals("loomit_test_mode", result.waterfallId)
        assertEquals("LoomitTestModeInstance", (result.instances.single() as InstanceResult.Success).information.name)
        // No backend request carried the placement's header, so the waterfall was not fetched from
        // the server.
        assertEquals(0, backend.received().count { it.headers["x3m-placement-id"] == "level_end" })
        // Cleared so that the show's events are the list's only entries.
        heard.clear()

        interstitial.show(AppHost.controller.get())
        // Waits for the screen the network started and builds it, standing in for the system.
        val screen = TestCreatives.open()
        assertTrue(screen.findViewById<View>(R.id.com_weldedor_test_fullscreen_creative)!!.isShown)
        // The click on the creative gives "clicked"; closing the screen gives "dismissed".
        screen.findViewById<View>(R.id.com_weldedor_test_fullscreen_creative)!!.performClick()
        TestCreatives.close(screen)
        // Copies the list once four entries are there; their order is part of the check.
        assertEquals(listOf("showed", "impression", "clicked", "dismissed"), TestCreatives.await { heard.takeIf { it.size >= 4 }?.toList() })
    }
}
