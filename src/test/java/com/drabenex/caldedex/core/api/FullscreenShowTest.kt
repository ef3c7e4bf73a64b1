package com.drabenex.caldedex.core.api

import android.app.Activity
import com.drabenex.android.caldedex.unityproxy.rewarded.RewardedProxy
import com.drabenex.android.caldedex.unityproxy.rewarded.UnityRewardedListener
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.TestCreatives
import com.weldedor.android.caldedex.backend.AdBackend
import java.lang.reflect.Proxy
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The classic formats shown once the test-mode network of the waterfall filled them: the game's
 * interstitial through the Unity bridge, a rewarded ad that earns its reward, an app-open ad; the
 * game's rewarded through the bridge, asked before its creation ran.
 */
@RunWith(RobolectricTestRunner::class)
class FullscreenShowTest {
    /** What the listener heard, in order. */
    internal open class Heard : Rewarded.Listener, AppOpen.Listener, Interstitial.Listener {
        val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
        override fun onLoaded(loadResult: LoadResult) { events += "loaded ${loadResult.successResultOrNull()?.ecpm}" }
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { events += "failed to load: $loadError" }
        override fun onFailedToShow(showError: ShowError) { events += "failed to show: $showError" }
        override fun onShowed() { events += "showed" }
        override fun onClicked() { events += "clicked" }
        override fun onDismissed() { events += "dismissed" }
        override fun onImpression(impressionData: ImpressionData) { events += "impression ${impressionData.placementId} ${impressionData.ecpm}" }
        override fun onEarnedReward() { events += "earned reward" }
    }

    private val backend = AdBackend.start()

    private fun gameLogs() = ShadowLog.getLogsForTag("Game").map { it.msg }

    /** Loads the ad, shows it, and closes its screen as the user does; what the listener heard. */
    private fun loadAndShow(ad: FullscreenAd<*>, heard: Heard, count: Int): List<String> {
        ad.load()
        TestCreatives.await { heard.events.firstOrNull() }
        ad.show(AppHost.controller.get())
        TestCreatives.close(TestCreatives.open())
        return TestCreatives.await { heard.events.takeIf { it.size >= count }?.toList() }.also { heard.events.clear() }
    }

    @Test
    fun eachFormatIsShownOnceLoaded() {
        // The game's rewarded placement is not the app's: only its interstitial is shown at the start.
        backend.setApp("turboteam-android", "caldedex-session-1", setOf("interstitial", "level_bonus", "app_open"), emptyMap(), setOf("use_settings_placements_enabled"))
        AppHost.start()
        TestCreatives.close(TestCreatives.open())
        TestCreatives.await { gameLogs().takeIf { it.containsAll(listOf("interstitial: showed", "interstitial: impression", "interstitial: dismissed")) } }

        val heard = Heard()
        val rewarded = Rewarded.create("level_bonus").apply { setListener(heard) }
        assertEquals(
            listOf("loaded 10.0", "showed", "impression level_bonus 10.0", "earned reward", "dismissed"),
            loadAndShow(rewarded, heard, 5),
        )
        // A shown ad is used up.
        rewarded.show(AppHost.controller.get())
        assertEquals("failed to show: ${ShowError.NotRequested}", TestCreatives.await { heard.events.firstOrNull() })
        heard.events.clear()

        val appOpen = AppOpen.create("app_open").apply { setListener(heard) }
        assertEquals(listOf("loaded 10.0", "showed", "impression app_open 10.0", "dismissed"), loadAndShow(appOpen, heard, 4))
    }

    @Test
    fun theGamesRewardedIsNotReadyBeforeItsCreationRan() {
        // Unity's listener is a java.lang.reflect.Proxy; the game asks at once, before the main thread ran the creation.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(UnityRewardedListener::class.java)) { _, _, _ -> null } as UnityRewardedListener
        val id = RewardedProxy.create(Robolectric.buildActivity(Activity::class.java).get(), "level_bonus", false, false, listener)
        assertFalse(RewardedProxy.isReady(id))
        assertFalse(RewardedProxy.isAdSpaceCapped(id, "shop"))
    }
}
