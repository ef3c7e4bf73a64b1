package games.my.mrgs.weldedor.internal

import com.evratec.TurboTeam.AppHost
import com.unity3d.player.UnityPlayerActivity
import com.weldedor.android.caldedex.TestCreatives
import com.weldedor.android.caldedex.backend.AdBackend
import games.my.mrgs.backend.ServicesBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The services SDK's ad-revenue module: a shown ad's revenue reaches the services' server through its tracker. */
@RunWith(RobolectricTestRunner::class)
class AdRevenueTest {
    @Test
    fun shownRewardedAdsRevenueReachesTheServicesServer() {
        // The game's interstitial placement is not allowed, so only its rewarded ad shows.
        AdBackend.start().setApp("turboteam-android", "caldedex-session-1", setOf("rewarded"), emptyMap(),
            setOf("use_settings_placements_enabled"))
        AppHost.start()
        // The game shows its rewarded ad (the simplified API's) when the player asks for the bonus.
        TestCreatives.await { ShadowLog.getLogsForTag("Game").firstOrNull { it.msg.startsWith("rewarded ads rewarded: loaded") } }
        (AppHost.controller.get() as UnityPlayerActivity).showRewardedAd()
        TestCreatives.close(TestCreatives.open())
        TestCreatives.await { ShadowLog.getLogsForTag("Game").firstOrNull { it.msg == "rewarded ads rewarded: impression" } }
        Thread.sleep(1000)
        AppHost.controller.pause().stop()

        val sent = TestCreatives.await { ServicesBackend.start().received().firstOrNull { it.path.endsWith("/event/adRevenue/") } }
        val event = JSONArray(sent.body).getJSONObject(0)
        assertEquals("rewarded_video", event.getString("adType"))
        assertEquals("LoomitTestMode", event.getString("monetizationNetwork"))
        assertEquals("x3m", event.getString("mediationNetwork"))
        assertEquals(0.01, event.getDouble("eventRevenue"), 1e-6)
        // Its load went before, with the instance's eCPM and its placement.
        val loaded = TestCreatives.await { ServicesBackend.start().received().firstOrNull { it.path.endsWith("/event/loadedAdRevenue/") } }
        val load = JSONArray(loaded.body).getJSONObject(0)
        assertEquals(10.0, load.getDouble("eventRevenue"), 1e-6)
        assertEquals("rewarded", JSONObject(load.getString("customParams")).getString("placement"))
    }
}
