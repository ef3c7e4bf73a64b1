package com.weldedor.android.caldedex.core.api

import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError

/**
 * The events of a fullscreen ad format, each tagged with the placement it happened on.
 */
interface FullscreenListener {
    fun onLoaded(placementId: String, loadResult: LoadResult)

    fun onShowed(placementId: String)

    fun onClicked(placementId: String)

    fun onDismissed(placementId: String)

    fun onFailedToShow(placementId: String, showError: ShowError)

    fun onImpression(placementId: String, impressionData: ImpressionData)
}
