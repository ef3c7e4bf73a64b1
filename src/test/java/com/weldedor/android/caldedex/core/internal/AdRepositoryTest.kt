/*
 * Drives the ad repository end to end against a local backend and a fake mediation network, which
 * the waterfall names by class name. The network's Ad records each creative it loads or shows in
 * shared companion lists, and a shared counter can make it fail a number of loads. The test reads
 * these lists and counts waterfall requests for the interstitial placement. From them it sees the
 * cache fill, a load served from the cache, the taken ad replaced, and a failed fill retried after
 * one second of main-thread time.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import com.drabenex.caldedex.core.api.Interstitial
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.InstanceResult
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import com.drabenex.caldedex.core.domain.banner.BannerSize
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.caldedex.core.domain.mediation.MediationNetwork
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.domain.mediation.adapters.Showable
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.backend.AdBackend
import java.lang.ref.WeakReference
import java.time.Duration
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The ad repository fills its interstitial cache by the init answer's settings, serves the loads and shows from it, and tries a failed fill again. */
@RunWith(RobolectricTestRunner::class)
class AdRepositoryTest {
    /** The test's own network, named by class name in the waterfall: its interstitials load and show at once. */
    class FillingNetwork : MediationNetwork {
        override suspend fun initialize(params: Map<String, Any?>, context: Context, activity: WeakReference<Activity>) = Unit.success()
        override suspend fun isInitialized(params: Map<String, Any?>, context: Context) = true.success()
        /**
         * Only interstitial adapters are created. Every other format returns an unsupported-type
         * error.
         */
        override suspend fun createInterstitialAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) =
            Ad().success()
        override suspend fun createBannerAdapter(bannerSize: BannerSize, params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) =
            AdapterLoadError.UnsupportedType.error()
        override suspend fun createRewardedAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) =
            AdapterLoadError.UnsupportedType.error()
        override suspend fun createAppOpenAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) =
            AdapterLoadError.UnsupportedType.error()
        override suspend fun createNativeAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) =
            AdapterLoadError.UnsupportedType.error()
    }

    class Ad : Loadable, Showable {
        /**
         * The id comes from the number of creatives loaded so far when the Ad is constructed, so
         * the first Ad is creative-1. A failed load adds nothing to loaded, so the next Ad reuses
         * the same number.
         */
        private val creative = "creative-${loaded.size + 1}"
        override var loadListener: LoadableListener? = null
        override var showListener: AdapterShowListener? = null
        override fun load() {
            // While failing is above zero, each load lowers it by one, never below zero, and
            // reports a timeout instead of loading. getAndUpdate returns the value before the
            // decrement, so setting failing to 1 fails exactly one load.
            if (failing.getAndUpdate { (it - 1).coerceAtLeast(0) } > 0) return loadListener?.onFailedToLoad(AdapterLoadError.Timeout) ?: Unit
            loaded += creative
            loadListener?.onLoaded(AdapterLoadInfo(creativeId = creative))
        }
        /**
         * A show records the creative, then reports showed and dismissed straight away, one after
         * the other.
         */
        override fun show(activity: Activity) {
            shown += creative
            showListener?.onShowed()
            showListener?.onDismissed()
        }
        override fun destroy() {}
    }

    /**
     * Collects load results, load errors, show errors and the string showed, in the order they
     * arrive. The list is synchronized because callbacks add to it while the test thread reads it.
     */
    private class Heard : Interstitial.Listener {
        val events: MutableList<Any> = Collections.synchronizedList(mutableListOf())
        override fun onLoaded(loadResult: LoadResult) { events += loadResult }
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { events += loadError }
        override fun onFailedToShow(showError: ShowError) { events += showError }
        override fun onShowed() { events += "showed" }
        override fun onClicked() {}
        override fun onDismissed() {}
        override fun onImpression(impressionData: ImpressionData) {}
    }

    private val backend = AdBackend.start()

    /**
     * Counts only waterfall requests for the interstitial placement; the counts below track fills
     * of its cache.
     */
    private fun interstitialWaterfalls() =
        backend.received().filter { it.path.endsWith("/caldedex/waterfall") && it.headers["x3m-placement-id"] == "interstitial" }

    @Test
    fun theCacheFillsPerFormatAndAShowIsServedFromIt() {
        backend.setWaterfall(mapOf("Filling" to FillingNetwork::class.java.name))
        backend.setAdRepository(JSONObject().put("itt", JSONObject("""{"min": 1, "max": 2, "qa": 2, "greedy": false,
            "retry": {"initial_delay_millis": 1000, "limit": 2, "base": 2},
            "placements": {"interstitial": {"single_load": false, "fill_on_close": true}}}""")))
        AppHost.start()
        // The game's interstitial is served from the cache and shown; the cache is filled again up to its maximum of two.
        AdSdkHost.await { ShadowLog.getLogsForTag("Game").firstOrNull { it.msg == "interstitial: showed" } }
        assertEquals(listOf("creative-1"), shown)
        AdSdkHost.await { interstitialWaterfalls().size.takeIf { it == 3 } }
        // Waiting another half second and checking again shows the count stays at three instead of
        // growing.
        Thread.sleep(500)
        assertEquals(3, interstitialWaterfalls().size)

        // A load of the placement takes the best cached ad, loaded before it: the second fill's.
        val heard = Heard()
        val interstitial = Interstitial.create("interstitial").apply { setListener(heard) }
        interstitial.load()
        val result = AdSdkHost.await { heard.events.firstOrNull() as? LoadResult }
        assertEquals("creative-2", (result.instances.single() as InstanceResult.Success).creativeId)
        interstitial.show(AppHost.controller.get())
        AdSdkHost.await { heard.events.lastOrNull()?.takeIf { it == "showed" } }
        assertEquals(listOf("creative-1", "creative-2"), shown)
        // The taken ad is replaced.
        AdSdkHost.await { interstitialWaterfalls().size.takeIf { it == 4 } }
        // Four creatives loaded: one at start, two more fills, and the replacement for the ad the
        // load took.
        AdSdkHost.await { loaded.size.takeIf { it == 4 } }

        // A fill that fails is tried again after the retry policy's delay.
        failing.set(1)
        // This load is followed by the fifth interstitial waterfall request, and with failing at 1
        // that fill times out once.
        Interstitial.create("interstitial").load()
        AdSdkHost.await { interstitialWaterfalls().size.takeIf { it == 5 } }
        // The main thread's clock moves on in steps until the next request: the policy's first delay, 1 s.
        Thread.sleep(500)
        // Each step idles the main looper for 100 ms of fake time, then sleeps 20 ms of real time
        // so the retry's request can go out. The loop stops at 10 s of fake time.
        var moved = 0L
        while (interstitialWaterfalls().size < 6 && moved < 10000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            moved += 100
            Thread.sleep(20)
        }
        // The 200 ms tolerance covers the 100 ms step size; for example, a retry seen after 1100
        // ms still passes.
        assertEquals(1000.0, moved.toDouble(), 200.0)
        // The fifth load succeeds because failing reached zero after the one failed load.
        AdSdkHost.await { loaded.size.takeIf { it == 5 } }
    }

    companion object {
        /**
         * These lists and the counter are shared by all Ad instances and are not reset anywhere in
         * this file.
         */
        val loaded: MutableList<String> = Collections.synchronizedList(mutableListOf())
        val shown: MutableList<String> = Collections.synchronizedList(mutableListOf())
        val failing = AtomicInteger()
    }
}
