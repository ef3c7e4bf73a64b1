/*
 * Drives a test banner through load, display, refresh and expiry. load hands off to the behavior,
 * which after its delay either calls markLoaded or reports the load error to loadListener.
 * markLoaded reuses or builds the banner view, tints it and reports onLoaded; with auto refresh
 * on, it starts a timer whose timeout calls the behavior's load again, which leads back to
 * markLoaded. Expiry is reported through replayExpiration to whatever listener is set. destroy
 * stops the timer, the expiry and any pending load, then drops the view and the listener.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.inline

import android.content.Context
import android.view.View
import com.drabenex.caldedex.core.R
import com.drabenex.caldedex.core.domain.banner.BannerAdapter
import com.drabenex.caldedex.core.domain.banner.BannerSize
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.ExpirationReason
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.caldedex.core.domain.mediation.adapters.Expirable
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.ReplayOnceExpirationListener
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.TestAdExpiration
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.TestLoadParams
import com.weldedor.android.caldedex.core.internal.AutorefreshTimer
import com.weldedor.android.caldedex.core.internal.BannerShowState
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.map

/**
 * The test-mode banner: loads as its params say, then its view is a [TestNetworkBannerView] of the
 * requested size in the next test colour. Its expiration time counts from the view's first attach.
 * With auto refresh on, it loads again after each refresh time that its view was shown, and shows
 * the next colour in the same view.
 */
internal class TestBannerAdapter(
    private val loadParams: TestLoadParams,
    private val application: Context,
    private val bannerSize: BannerSize,
) : BannerAdapter, Expirable {

    companion object {
        /**
         * Shared by every instance, so loads across all test banners step through the four colours
         * in turn: 0 gives the first, 3 the fourth, 4 the first again. Using mod rather than %
         * keeps the index in 0..3 even after the counter wraps past Int.MAX_VALUE to a negative
         * value.
         */
        private val colorIndex = AtomicInteger(0)
        private val COLORS = listOf(
            R.color.com_weldedor_color_test_ad_blue,
            R.color.com_weldedor_color_test_ad_green,
            R.color.com_weldedor_color_test_ad_purple,
            R.color.com_weldedor_color_test_ad_orange,
        )

        /** The test ads' background colours in turn, shared by all test adapters. */
        fun nextColor(): Int = COLORS[colorIndex.getAndIncrement().mod(COLORS.size)]
    }

    override var loadListener: LoadableListener? = null
    override var view: View? = null

    private val replayExpiration = ReplayOnceExpirationListener()
    /**
     * Reads and writes go to replayExpiration's delegate, so the expiry callback and this property
     * always refer to the same listener.
     */
    override var expirationListener: AdapterExpirationListener?
        get() = replayExpiration.delegate
        set(value) { replayExpiration.delegate = value }
    /**
     * Creating this does not start the countdown; markLoaded hands expiration::schedule to a newly
     * built view, so the countdown begins when that view first attaches.
     */
    private val expiration = TestAdExpiration(loadParams.expirationTime) {
        replayExpiration.onExpired(AdapterExpirationInfo(ExpirationReason.Time))
    }
    /**
     * Its success callback is markLoaded; a failure goes to the current loadListener, which is
     * null after destroy.
     */
    private val behavior = TestBannerBehavior(loadParams, ::markLoaded) { loadListener?.onFailedToLoad(it) }

    private var refreshTimer: AutorefreshTimer? = null

    private fun markLoaded() {
        // A later load, such as one from auto refresh, finds the view already set and only
        // recolours it. The first load builds a view of the requested size and ties expiration to
        // its attach.
        val shown = view as? TestNetworkBannerView
        val bannerView = shown?.apply { refreshVisuals(nextColor()) } ?: TestNetworkBannerView(application, bannerSize).apply {
            refreshVisuals(nextColor())
            expirationOnAttach = expiration::schedule
        }
        view = bannerView
        // The view is assigned before onLoaded, so the listener can read it in that call.
        loadListener?.onLoaded(AdapterLoadInfo(subNetwork = "sub_network_test"))
        if (loadParams.autoRefresh) {
            // The timer counts only while the view reports BannerShowState.Shown. On timeout it
            // calls load, which comes back here and schedules the next refresh.
            refreshTimer = AutorefreshTimer(Dispatchers.Main + Job(), "Test banner refresh", "TestBanner", bannerView.beingShownFlow.map { it == BannerShowState.Shown }).apply {
                onTimeout = behavior::load
                schedule(loadParams.refreshTime)
            }
        }
    }

    override fun load() {
        behavior.load()
    }

    /**
     * The timer, the expiry and the pending load are stopped first, so none of them calls back
     * while the view and listener are being cleared.
     */
    override fun destroy() {
        refreshTimer?.stop()
        expiration.destroy()
        behavior.destroy()
        (view as? TestNetworkBannerView)?.stopAnimation()
        view = null
        loadListener = null
    }
}
