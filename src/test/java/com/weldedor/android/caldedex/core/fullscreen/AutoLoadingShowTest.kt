package com.weldedor.android.caldedex.core.fullscreen

import com.drabenex.caldedex.core.api.CaldeDexSdk
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import com.evratec.TurboTeam.AppHost
import com.unity3d.player.UnityPlayerActivity
import com.weldedor.android.caldedex.TestCreatives
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.core.api.CaldeDexAds
import com.weldedor.android.caldedex.core.api.InterstitialAds
import java.util.Collections
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The simplified API's ads shown: the game's rewarded ad through the Unity bridge, on the
 * player's request; a show with no placement picks the ad of the highest eCPM, a dismissed ad
 * reloads itself, and the capping rule of the init answer caps its ad space once its impressions
 * are in.
 */
@RunWith(RobolectricTestRunner::class)
class AutoLoadingShowTest {
    private val backend = AdBackend.start()

    private fun gameLogs() = ShadowLog.getLogsForTag("Game").map { it.msg }

    @Test
    fun showPicksTheHighestEcpmThenReloadsAndCaps() {
        backend.setApp("turboteam-android", "caldedex-session-1", setOf("level_end", "main_menu", "rewarded"), emptyMap(),
            setOf("use_settings_placements_enabled", "capping_enabled"))
        backend.setCapping(JSONObject("""{"rules":[{"id":"game_over_1","matcher":{"ad_types":["interstitial"],
            "ad_spaces":["game_over"]},"window_sec":600,"max":1}],"snapshot_sec":1,"imp_ret":{"max_sec":3600}}"""))
        // level_end's waterfall has a second instance, so its test ad comes first at eCPM 20; main_menu's is at 10.
        backend.setWaterfall("level_end", linkedMapOf(
            "LoomitTestMode" to "com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.LoomitTestModeMediation",
            "AppLovin" to "com.drabenex.caldedex.mediation.applovin.CaldeDexAppLovinMediationNetwork"))
        AppHost.start()
        TestCreatives.await { CaldeDexSdk.isInitialized().takeIf { it } }
        // The game's rewarded ad, through the Unity bridge, is shown when the player asks for the bonus.
        TestCreatives.await { gameLogs().firstOrNull { it.startsWith("rewarded ads rewarded: loaded") } }
        (AppHost.controller.get() as UnityPlayerActivity).showRewardedAd()
        TestCreatives.close(TestCreatives.open())
        val rewardedEvents = listOf("showed", "impression", "earned reward", "dismissed").map { "rewarded ads rewarded: $it" }
        TestCreatives.await { gameLogs().takeIf { it.containsAll(rewardedEvents) } }
        val heard = Collections.synchronizedList(mutableListOf<String>())
        val ads = CaldeDexAds.interstitial
        ads.addListener(object : InterstitialAds.Listener {
            override fun onLoaded(placementId: String, loadResult: LoadResult) { heard += "$placementId loaded" }
            override fun onShowed(placementId: String) { heard += "$placementId showed" }
            override fun onClicked(placementId: String) { heard += "$placementId clicked" }
            override fun onDismissed(placementId: String) { heard += "$placementId dismissed" }
            override fun onFailedToShow(placementId: String, showError: ShowError) { heard += "$placementId failed to show: $showError" }
            override fun onImpression(placementId: String, data: ImpressionData) { heard += "$placementId impression ${data.ecpm} ${data.adSpace}" }
        })
        ads.load("main_menu")
        ads.load("level_end")
        TestCreatives.await { (ads.isReady("main_menu") && ads.isReady("level_end")).takeIf { it } }
        assertFalse(ads.isAdSpaceCapped("game_over"))
        heard.clear()

        ads.show(AppHost.controller.get(), "game_over")
        TestCreatives.close(TestCreatives.open())
        // Once dismissed, the ad loads itself again: a second waterfall of level_end.
        assertEquals(
            listOf("level_end showed", "level_end impression 20.0 game_over", "level_end dismissed", "level_end loaded"),
            TestCreatives.await { heard.takeIf { it.size >= 4 }?.toList() },
        )
        assertEquals(2, backend.received().count { it.headers["x3m-placement-id"] == "level_end" })

        // One impression on game_over is the rule's maximum: the ad space is capped, and a show there fails.
        TestCreatives.await { ads.isAdSpaceCapped("game_over").takeIf { it } }
        heard.clear()
        ads.show("main_menu", AppHost.controller.get(), "game_over")
        assertEquals("main_menu failed to show: ${ShowError.Capped("game_over_1")}", TestCreatives.await { heard.firstOrNull() })
    }
}
