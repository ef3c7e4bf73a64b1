package com.braviria

import com.braviria.ads.AdRequest
import com.braviria.ads.InterstitialAd
import com.braviria.backend.BraviriaServer
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The ad cache: a loaded ad is kept until shown; at the next start an unshown one tells its loss URL, one whose
 * showing began is reported incomplete, and both are removed; the server's resources are prefetched.
 */
@RunWith(RobolectricTestRunner::class)
class AdCacheTest {
    private fun keep(dir: File, id: String, started: Boolean) {
        val ad = JSONObject().put("id", id).put("lossUrl", BraviriaServer.start().host() + "/loss")
        File(dir, id).mkdirs()
        File(dir, "$id/data.json").writeText(JSONObject().put("adId", id).put("payload", ad.toString())
            .put("assets", JSONArray(listOf("https://cdn.example/$id.js"))).toString())
        if (started) File(dir, "$id/ads_start_signal").createNewFile()
    }

    @Test
    fun unconsumedAdsAreReportedAndResourcesPrefetched() {
        val cache = File(RuntimeEnvironment.getApplication().cacheDir, "braviria_ads")
        keep(cache, "left-unshown", false)
        keep(cache, "left-showing", true)
        val server = BraviriaServer.start()

        AppHost.start()
        val loss = AdSdkHost.await { server.received().firstOrNull { it.path.startsWith("/loss?") } }
        assertTrue(loss.path.contains("idAd=left-unshown") && loss.path.contains("reason=SKIP_SHOWING"))
        // The loss URL lists the ad's assets.
        assertTrue(loss.path, loss.path.contains("urls[0]=https%3A%2F%2Fcdn.example%2Fleft-unshown.js"))
        val incomplete = AdSdkHost.await {
            server.received().firstOrNull { it.path == "/v1/event" && it.body.getJSONObject("params").getString("name") == "adError" }
        }
        assertEquals("left-showing", incomplete.body.getJSONObject("params").getJSONObject("params").getString("idAd"))
        val prefetched = File(RuntimeEnvironment.getApplication().cacheDir, "braviria_prefetch/banner/banner.js")
        AdSdkHost.await { prefetched.takeIf { it.exists() } }
        assertFalse(File(cache, "left-unshown").exists() || File(cache, "left-showing").exists())

        // A new ad is kept until it is shown.
        InterstitialAd.create().load(AdRequest.Builder().build()) {}
        AdSdkHost.await { cache.listFiles()?.singleOrNull() }
    }
}
