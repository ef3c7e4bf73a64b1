package games.my.mrgs.weldedor.internal

import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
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
        AdBackend.start().setWaterfall(mapOf("Filling" to FillingNetwork::class.java.name))
        AppHost.start()
        // The game shows its rewarded ad (the simplified API's) once it is loaded.
        AdSdkHost.await { ShadowLog.getLogsForTag("Game").firstOrNull { it.msg == "rewarded ads rewarded: impression" } }
        Thread.sleep(1000)
        AppHost.controller.pause().stop()

        val sent = AdSdkHost.await { ServicesBackend.start().received().firstOrNull { it.path.endsWith("/event/adRevenue/") } }
        val event = JSONArray(sent.body).getJSONObject(0)
        assertEquals("rewarded_video", event.getString("adType"))
        assertEquals("Filling", event.getString("monetizationNetwork"))
        assertEquals("x3m", event.getString("mediationNetwork"))
        assertEquals(0.01, event.getDouble("eventRevenue"), 1e-6)
        // Its load went before, with the instance's eCPM and its placement.
        val loaded = AdSdkHost.await { ServicesBackend.start().received().firstOrNull { it.path.endsWith("/event/loadedAdRevenue/") } }
        val load = JSONArray(loaded.body).getJSONObject(0)
        assertEquals(10.0, load.getDouble("eventRevenue"), 1e-6)
        assertEquals("rewarded", JSONObject(load.getString("customParams")).getString("placement"))
    }
}
