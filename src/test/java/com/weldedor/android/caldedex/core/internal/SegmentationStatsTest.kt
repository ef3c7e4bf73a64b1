package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.backend.AdBackend
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The segmentation session stats: a start stores its session, and the next start's init request reports the sessions before it. */
@RunWith(RobolectricTestRunner::class)
class SegmentationStatsTest {
    @Test
    fun aStartsInitRequestCarriesThePreviousSessionsStats() {
        // The previous start's session as the segmentation service stored it: begun 2 minutes ago,
        // seen for one, an interstitial shown (eCPM 12) and closed after 5 s.
        ServiceLocator.start(RuntimeEnvironment.getApplication())
        val repository = ServiceLocator.segmentationStatsRepository.value
        val previous = SessionBid("previous-session", System.currentTimeMillis() - 120_000).apply { activeDuration = 60_000 }
        runBlocking {
            repository.saveBid(previous)
            repository.saveFloorPrice(previous, AdType.INTERSTITIAL, 12f)
            repository.saveTimeout(previous, AdType.INTERSTITIAL, 5000)
        }

        AppHost.start()
        val init = JSONObject(AdSdkHost.await { AdBackend.start().received().lastOrNull { it.path.endsWith("/caldedex/init") }?.body })
        // A report for each time frame of the settings, each with the previous session.
        val frames = init.getJSONArray("tfs")
        assertEquals(2, frames.length())
        val hour = frames.getJSONObject(0)
        assertEquals(3600, hour.getLong("tf_id"))
        assertEquals(1, hour.getInt("sc"))
        assertEquals(60, hour.getInt("uat"))
        val interstitial = hour.getJSONObject("by_type").getJSONObject("interstitial")
        assertEquals(1, interstitial.getInt("imp"))
        assertEquals(12.0, interstitial.getDouble("cpm"), 0.0)
        assertEquals(5000, interstitial.getLong("vt"))
        // The last sessions: the previous one.
        val last = init.getJSONArray("lss").getJSONObject(0)
        assertEquals("previous-session", last.getString("id"))
        assertEquals(60_000, last.getJSONObject("stats").getLong("tsla"))

        // This start's session is stored for the next one, and its time seen is kept up to date.
        val current = ServiceLocator.cacheRegistry.value.getCurrentBidId()
        val stored = AdSdkHost.await { runBlocking { repository.findBidByKey(current.sessionId) }?.takeIf { it.adTypeDurationMillis >= 1000 } }
        assertEquals(1, stored.sampleCount)
        assertTrue(current.activeDuration >= 1000)
    }
}
