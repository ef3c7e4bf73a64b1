package com.drabenex.caldedex.mediation.applovin

import com.applovin.sdk.AppLovinAd
import com.drabenex.caldedex.core.api.Rewarded
import com.evratec.TurboTeam.AppHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The legacy AppLovin zone network's rewarded video: the reward only when verified and fully watched. */
@RunWith(RobolectricTestRunner::class)
class AppLovinZoneRewardedTest {
    @Test
    fun earnsOnlyWhenVerifiedAndFullyWatched() {
        AppLovinZones.start("zone-video")
        val heard = AppLovinZones.Heard()
        val rewarded = Rewarded.create("zone_video").apply { setListener(heard) }
        rewarded.load()
        assertEquals(listOf("loaded"), heard.next())
        rewarded.show(AppHost.controller.get())
        // Heard.next waits for three events and then clears them, so the later next calls see only
        // events from the second load and show.
        assertEquals(listOf("showed", "earned reward", "dismissed"), heard.next(3))

        // Set after the first show, this puts the second show below a full watch, so its events
        // must lack the reward.
        AppLovinAd.percentViewed = 80.0
        rewarded.load()
        assertEquals(listOf("loaded"), heard.next())
        rewarded.show(AppHost.controller.get())
        assertEquals(listOf("showed", "dismissed"), heard.next(2))
    }
}
