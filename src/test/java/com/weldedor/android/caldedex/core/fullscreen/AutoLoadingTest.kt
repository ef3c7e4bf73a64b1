package com.weldedor.android.caldedex.core.fullscreen

import android.os.Looper
import com.drabenex.caldedex.core.api.CaldeDexSdk
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.core.api.CaldeDexAds
import com.weldedor.android.caldedex.core.api.InterstitialAds
import java.time.Duration
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The simplified API's ads: one auto-loading ad a placement, retried with backoff after a failed load; the game's through the Unity bridge. */
@RunWith(RobolectricTestRunner::class)
class AutoLoadingTest {
    private val backend = AdBackend.start()

    /** Moves the main thread's clock on in steps until the placement's next request; how far it moved, in ms. */
    private fun advanceUntilRequest(count: Int): Double {
        val main = shadowOf(Looper.getMainLooper())
        var moved = 0L
        // The failed load schedules its retry once its no fill is in.
        Thread.sleep(500)
        while (waterfallRequests() < count && moved < 60000) {
            main.idleFor(Duration.ofMillis(100))
            moved += 100
            Thread.sleep(20)
        }
        AdSdkHost.await { waterfallRequests().takeIf { it == count } }
        return moved.toDouble()
    }

    private fun waterfallRequests() = backend.received().count { it.headers["x3m-placement-id"] == "level_end" }

    @Test
    fun failedLoadIsRetriedWithBackoff() {
        backend.setApp("turboteam-android", "caldedex-session-1", setOf("interstitial", "rewarded", "level_end"), emptyMap(), setOf("use_settings_placements_enabled"))
        // No network of the waterfall is in the app: every load ends in no fill.
        backend.setWaterfall(mapOf("AppLovin" to "com.drabenex.caldedex.mediation.applovin.CaldeDexAppLovinMediationNetwork"))
        AppHost.start()
        AdSdkHost.await { CaldeDexSdk.isInitialized().takeIf { it } }
        val failedShows = Collections.synchronizedList(mutableListOf<ShowError>())
        val ads = CaldeDexAds.interstitial
        ads.addListener(object : InterstitialAds.Listener {
            override fun onLoaded(placementId: String, loadResult: LoadResult) = Unit
            override fun onShowed(placementId: String) = Unit
            override fun onClicked(placementId: String) = Unit
            override fun onDismissed(placementId: String) = Unit
            override fun onFailedToShow(placementId: String, showError: ShowError) { failedShows += showError }
            override fun onImpression(placementId: String, data: ImpressionData) = Unit
        })

        ads.load("level_end")
        AdSdkHost.await { waterfallRequests().takeIf { it == 1 } }
        // A second load of the placement is no new request: the ad reloads itself.
        ads.load("level_end")
        // The retries come after the backoff's delays: 2 s, then 4 s of the app seen and online.
        assertEquals(2000.0, advanceUntilRequest(2), 300.0)
        assertEquals(4000.0, advanceUntilRequest(3), 300.0)

        // The game's rewarded ad, through the simplified API's Unity bridge, asks its waterfall too.
        AdSdkHost.await { backend.received().firstOrNull { it.headers["x3m-placement-id"] == "rewarded" && it.headers["x3m-adtype"] == "rewarded" } }

        assertFalse(ads.isReady("level_end"))
        ads.show("level_end", AppHost.controller.get())
        assertEquals(ShowError.Loading, AdSdkHost.await { failedShows.firstOrNull() })
    }

}
