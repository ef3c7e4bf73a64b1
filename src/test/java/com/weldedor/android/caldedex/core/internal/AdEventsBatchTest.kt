package com.weldedor.android.caldedex.core.internal

import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.TestCreatives
import com.weldedor.android.caldedex.backend.AdBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * An ad's events reach caldedex/events in a batch through the SDK's event store: the game's interstitial, served from
 * the ad repository's cache on the test-mode network and shown, with the repository's status in each event's scope.
 */
@RunWith(RobolectricTestRunner::class)
class AdEventsBatchTest {
    private val backend = AdBackend.start()

    @Test
    fun aShownAdsEventsGoInABatchWithTheAdRepositorysStatus() {
        backend.setEventsBatch(listOf("Closed"), 50, 60000)
        backend.setEventsSampling(JSONObject().put("itt", JSONArray(listOf("matchedrequest", "impression", "closed"))))
        backend.setAdRepository(JSONObject().put("itt", JSONObject("""{"min": 1, "max": 1, "qa": 1, "greedy": false,
            "retry": {"initial_delay_millis": 1000, "limit": 2, "base": 2},
            "placements": {"interstitial": {"single_load": false, "fill_on_close": true}}}""")))
        AppHost.start()
        TestCreatives.close(TestCreatives.open())

        val batch = TestCreatives.await {
            backend.received().lastOrNull { it.path.endsWith("/caldedex/events") }?.let { JSONObject(it.body).getJSONArray("events") }
        }
        val events = (0 until batch.length()).map { batch.getJSONObject(it) }
        assertEquals(listOf("MatchedRequest", "Impression", "Closed"), events.map { it.getString("name") })
        val status = events.last().getJSONObject("sns").getJSONObject("ar").getJSONObject("interstitial")
        // The interstitial cache's metrics at the close: the shown ad added and used, its placement's waterfall filled
        // (the cache's refill may have filled too).
        assertTrue(status.getJSONObject("flow").getInt("ads_added") >= 1)
        assertEquals(1, status.getJSONObject("flow").getInt("ads_used"))
        assertTrue(status.getJSONObject("waterfall").getJSONObject("placements").getJSONObject("interstitial").getInt("fills") >= 1)
        assertEquals(1, status.getJSONObject("cfg").getInt("max"))
    }
}
