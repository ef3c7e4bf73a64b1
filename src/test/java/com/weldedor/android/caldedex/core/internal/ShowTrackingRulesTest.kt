/*
 * Covers three pieces of fullscreen ad tracking, driven by Robolectric's main looper. EventSync
 * holds a close callback until its ad type's required events arrive, or until a timer fires.
 * FullscreenEventTimeoutDetector tells a handler when an activity never pauses (no show) or pauses
 * and resumes with no close. AdExpirationService hooks an adapter's expiration listener and tracks
 * each expiration. It asks for a reload unless the expiration says not to, and prepare drops the
 * listener.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Activity
import android.os.Looper
import com.drabenex.caldedex.core.api.entities.CustomProperties
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.caldedex.core.domain.fullscreen.listeners.ExpirationReason
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.caldedex.core.domain.mediation.adapters.Expirable
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.Category
import com.weldedor.android.caldedex.AdSdkHost
import java.time.Duration
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules a fullscreen ad's tracking rests on: a dismiss held for its events, a show or close never reported, an expiration. */
@RunWith(RobolectricTestRunner::class)
class ShowTrackingRulesTest {
    @Test
    fun dismissWaitsForTheRequiredEvents() {
        val sync = EventSync(AdType.REWARDED, CoroutineDispatchers())
        var closes = 0
        sync.onEvent(AdEvent2.Impression)
        // The impression has arrived, yet the callback is held.
        sync.close(null) { closes++ }
        // A rewarded ad's dismiss also waits for its reward.
        assertEquals(0, closes)
        // The reward completes the required events, so the held close runs at once with no looper
        // time passing.
        sync.onEvent(AdEvent2.EarnedReward)
        assertEquals(1, closes)
        // Without its events, a dismiss goes through after 250 ms.
        sync.close(null) { closes++ }
        // 200 ms of looper time is under the 250 ms wait, so the second close has not run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(1, closes)
        // Each poll advances the looper another 100 ms, so the timer passes within a few polls and
        // closes reaches 2.
        AdSdkHost.await { closes.takeIf { it == 2 }.also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) } }
    }

    @Test
    fun missingShowAndCloseAreDetected() {
        val found = Collections.synchronizedList(mutableListOf<String>())
        val handler = object : FullscreenEventDetector {
            override fun handleMissingShowDetection() { found += "show" }
            override fun handleMissingCloseDetection() { found += "close" }
        }
        // Both timeouts are 300 ms, and one handler serves both the missing-show and missing-close
        // cases.
        fun detect(activity: Activity) = FullscreenEventTimeoutDetector("test", activity, CoroutineContextProvider(), 300, 300, Category("TEST"))
            .apply { register(MissingShowDetectionCallback(handler), MissingCloseDetectionFunction(handler)) }

        // The game's activity never paused: no ad came up.
        detect(Robolectric.buildActivity(Activity::class.java).setup().get())
        // The activity stays resumed and never pauses, so only the show case fires.
        AdSdkHost.await { found.toList().takeIf { it == listOf("show") } }

        // The ad's activity came up (the game's paused) and went (resumed), with no close reported.
        val game = Robolectric.buildActivity(Activity::class.java).setup()
        detect(game.get())
        // The pause counts as the ad showing; resuming with no close reported then triggers the
        // close case.
        game.pause().resume()
        AdSdkHost.await { found.toList().takeIf { it == listOf("show", "close") } }
        // Waiting past both 300 ms timeouts and draining the looper confirms neither detector
        // reports again.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("show", "close"), found.toList())
    }

    @Test
    fun expirationsAreFollowedUntilDisposed() {
        CaldeDexToggles.setInternalToggles(setOf("ad_reported_expiration_enabled", "ad_expiration_reload_check_flag_enabled"))
        val tracked = mutableListOf<AdapterExpirationInfo>()
        val reloads = mutableListOf<AdapterExpirationInfo>()
        val service = AdExpirationService {
            object : AdExpirationTracker {
                override fun trackExpired(loadResult: InternalLoadResult, info: AdapterExpirationInfo) { tracked += info }
            }
        }
        val adapter = object : Loadable, Expirable {
            override var loadListener: LoadableListener? = null
            override var expirationListener: AdapterExpirationListener? = null
            override fun load() = Unit
            override fun destroy() = Unit
        }
        val result = InternalLoadResult.from(LoadResult("waterfall-1", emptyList(), "lifecycle-1", emptyMap()), "interstitial", AdType.INTERSTITIAL, CustomProperties(), 1)
        // The lambda receives each expiration that leads to a reload.
        service.prepareWithExpiration(adapter, result) { reloads += it }

        adapter.expirationListener!!.onExpired(AdapterExpirationInfo(ExpirationReason.Time))
        // An expiration that says no new ad is wanted is tracked, with no reload.
        adapter.expirationListener!!.onExpired(AdapterExpirationInfo(ExpirationReason.Time, mapOf("should_load_new_ad" to false)))
        assertEquals(2, tracked.size)
        // Both expirations are tracked, but should_load_new_ad set to false held back the second
        // one's reload.
        assertEquals(1, reloads.size)

        // A disposed ad is no longer followed.
        service.prepare(adapter)
        assertNull(adapter.expirationListener)
    }
}
