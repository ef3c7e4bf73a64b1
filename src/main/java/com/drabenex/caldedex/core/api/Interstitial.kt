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
 * An interstitial placement of the classic API: load it through the placement's waterfall, then
 * show it once; the listener hears the load, the show and the impression on the main thread.
 */
class Interstitial private constructor(placementId: String) {
    interface Listener {
        fun onPrebiddingFinished(result: PrebiddingResults) {}
        fun onLoaded(loadResult: LoadResult)
        fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?)
        fun onFailedToShow(showError: ShowError)
        fun onShowed()
        fun onClicked()
        fun onDismissed()
        fun onImpression(impressionData: ImpressionData)
    }

    private var listener: Listener? = null
    private val placement = FullscreenPlacement(placementId, AdType.INTERSTITIAL, object : FullscreenPlacement.Events {
        override fun onLoaded(result: LoadResult) { listener?.onLoaded(result) }
        override fun onFailedToLoad(error: LoadError, result: LoadResult?) { listener?.onFailedToLoad(error, result) }
        override fun onShowed() { listener?.onShowed() }
        override fun onClicked() { listener?.onClicked() }
        override fun onDismissed() { listener?.onDismissed() }
        override fun onFailedToShow(error: ShowError) { listener?.onFailedToShow(error) }
        override fun onImpression(data: ImpressionData) { listener?.onImpression(data) }
    })

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun isReady(): Boolean = placement.isReady()

    fun isAdSpaceCapped(adSpace: String): Boolean = placement.isAdSpaceCapped(adSpace)

    fun load() = placement.load()

    fun load(customProperties: CustomProperties) = placement.load(customProperties)

    fun show(activity: Activity) = placement.show(activity, null)

    fun show(activity: Activity, adSpace: String) = placement.show(activity, adSpace)

    fun destroy() = placement.destroy()

    companion object {
        @JvmStatic
        fun create(placementId: String): Interstitial = Interstitial(placementId)
    }
}
