package com.weldedor.android.caldedex.core.api

import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError

/**
 * The simplified API's native ads; the app listens to their events by placement.
 */
interface NativeAds {
    interface Listener {
        fun onLoaded(placementId: String, loadResult: LoadResult)

        fun onShowed(placementId: String)

        fun onClicked(placementId: String)

        fun onFailedToShow(placementId: String, showError: ShowError)

        fun onImpression(placementId: String, impressionData: ImpressionData)
    }
}
