/*
 * Wraps one FullscreenPlacement built from the placement id and ad type: load, show, readiness,
 * capping and destroy pass straight to it. Its events come back through an Events object that
 * forwards each one to whatever listener is set at that moment, and drops the event when none is
 * set.
 */
package com.drabenex.caldedex.core.api

import android.app.Activity
import com.drabenex.caldedex.core.api.entities.CustomProperties
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.PrebiddingResults
import com.drabenex.caldedex.core.api.entities.ShowError
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.internal.FullscreenPlacement

/**
 * The classic API's fullscreen placements (Interstitial, Rewarded, AppOpen): load through the
 * placement's waterfall, then show once; the listener hears the load, the show and the impression
 * on the main thread.
 */
abstract class FullscreenAd<L : FullscreenAd.Listener> internal constructor(placementId: String, adType: AdType) {
    interface Listener {
        /**
         * Has an empty default, so implementers need not override it.
         */
        fun onPrebiddingFinished(result: PrebiddingResults) {}
        fun onLoaded(loadResult: LoadResult)
        fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?)
        fun onFailedToShow(showError: ShowError)
        fun onShowed()
        fun onClicked()
        fun onDismissed()
        fun onImpression(impressionData: ImpressionData)
    }

    /**
     * Null until setListener is called; each event reads this field afresh, so a new listener
     * hears only later events.
     */
    private var listener: L? = null
    private val placement = FullscreenPlacement(placementId, adType, object : FullscreenPlacement.Events {
        override fun onLoaded(result: LoadResult) { listener?.onLoaded(result) }
        override fun onFailedToLoad(error: LoadError, result: LoadResult?) { listener?.onFailedToLoad(error, result) }
        override fun onShowed() { listener?.onShowed() }
        override fun onClicked() { listener?.onClicked() }
        override fun onDismissed() { listener?.onDismissed() }
        override fun onFailedToShow(error: ShowError) { listener?.onFailedToShow(error) }
        override fun onImpression(data: ImpressionData) { listener?.onImpression(data) }
        // Only a listener that also implements Rewarded.Listener hears the reward; for any other
        // listener the as? cast gives null and the event is dropped.
        override fun onEarnedReward() { (listener as? Rewarded.Listener)?.onEarnedReward() }
    })

    fun setListener(listener: L?) {
        this.listener = listener
    }

    /** Told when the loaded ad expires before it is shown. */
    fun setExpirationListener(listener: () -> Unit) {
        placement.expirationListener = listener
    }

    fun isReady(): Boolean = placement.isReady()

    fun isAdSpaceCapped(adSpace: String): Boolean = placement.isAdSpaceCapped(adSpace)

    fun load() = placement.load()

    /**
     * These custom properties go with this load only; the no-argument load and performLoad call
     * the placement's load without any.
     */
    fun load(customProperties: CustomProperties) = placement.load(customProperties)

    /** The load of the auto-loading formats: with no custom properties. */
    fun performLoad() = placement.load()

    /**
     * Shows with no ad space, passing null where the other overload passes the app's ad space.
     */
    fun show(activity: Activity) = placement.show(activity, null)

    fun show(activity: Activity, adSpace: String) = placement.show(activity, adSpace)

    fun destroy() = placement.destroy()
}
