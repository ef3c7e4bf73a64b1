/*
 * Runs a fake fullscreen ad through the adapter's listeners. onLoad hands off to
 * TestBannerBehavior, which either calls markLoaded or passes a failure to the load listener, and
 * a show goes to TestFullScreenBehavior. ready is true only from markLoaded until the next show,
 * expiry or destroy. A successful load also starts a timer for the params' expiration time. When
 * that timer fires, the ad stops being ready and the expiration is passed on through
 * ReplayOnceExpirationListener.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.fullscreen

import android.app.Activity
import android.content.Context
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.ExpirationReason
import com.drabenex.caldedex.core.domain.mediation.adapters.Expirable
import com.drabenex.caldedex.core.domain.rewarded.RewardedAdapter
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.ReplayOnceExpirationListener
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.TestAdExpiration
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.TestLoadParams
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.inline.TestBannerBehavior

/**
 * The test-mode interstitial and rewarded ad: loads as its params say, expires after their
 * expiration time unless shown first, and is shown by [TestFullScreenBehavior].
 */
internal open class TestFullScreenAdapter(
    params: TestLoadParams,
    context: Context,
    adType: AdType,
) : RewardedAdapter(), Expirable {

    /**
     * expirationListener reads and writes this wrapper's delegate, so the timer reports through
     * the wrapper rather than to the listener directly.
     */
    private val replayExpiration = ReplayOnceExpirationListener()
    override var expirationListener: AdapterExpirationListener?
        get() = replayExpiration.delegate
        set(value) { replayExpiration.delegate = value }

    private var ready = false
    /**
     * On firing, the ad becomes not ready before the expiration is reported, so a listener that
     * checks isReady sees false.
     */
    private val expiration = TestAdExpiration(params.expirationTime) {
        ready = false
        replayExpiration.onExpired(AdapterExpirationInfo(ExpirationReason.Time))
    }
    /**
     * Loaded calls go to markLoaded; failures go straight to whatever load listener is set at that
     * moment.
     */
    private val loading = TestBannerBehavior(params, ::markLoaded) { loadListener?.onFailedToLoad(it) }
    /**
     * Listeners are passed as lambdas, so they are read at show time and include listeners set
     * after construction.
     */
    private val behavior = TestFullScreenBehavior(params, context, { showListener }, { rewardListener }, adType)

    private fun markLoaded() {
        ready = true
        loadListener?.onLoaded(AdapterLoadInfo(subNetwork = "sub_network_test"))
        // The timer starts only after onLoaded is sent, so expiry counts from the moment loading
        // finished.
        expiration.schedule()
    }

    override fun isReady(): Boolean = ready

    override fun onLoad() {
        loading.load()
    }

    /** A shown ad is used up, and no longer expires. */
    override fun onShowed(activity: Activity) {
        // Cleared before the show starts, so isReady is already false while the ad is on screen.
        ready = false
        expiration.cancel()
        behavior.show()
    }

    override fun onDestroy() {
        // Releases the timer, the loader and the show behavior, then marks the ad not ready, so
        // isReady is false after destroy.
        expiration.destroy()
        loading.destroy()
        behavior.destroy()
        ready = false
    }
}
