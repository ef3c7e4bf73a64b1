package com.weldedor.android.caldedex.core.api

import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import android.view.ViewGroup
import com.drabenex.caldedex.core.domain.native_.NativeLayout

/**
 * The simplified API's native ads; the app listens to their events by placement.
 */
interface NativeAds {
    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)

    /** Loads the placement's ad; a failed load is retried with backoff. */
    fun load(placementId: String)

    fun isReady(placementId: String): Boolean

    /** Renders the placement's ad into [container] in the app's [layout], as soon as one is loaded. */
    fun show(placementId: String, container: ViewGroup, layout: NativeLayout, adSpace: String? = null)

    interface Listener {
        fun onLoaded(placementId: String, loadResult: LoadResult)

        fun onShowed(placementId: String)

        fun onClicked(placementId: String)

        fun onFailedToShow(placementId: String, showError: ShowError)

        fun onImpression(placementId: String, impressionData: ImpressionData)
    }
}
