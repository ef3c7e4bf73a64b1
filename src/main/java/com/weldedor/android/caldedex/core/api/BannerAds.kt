package com.weldedor.android.caldedex.core.api

import android.view.View
import com.drabenex.caldedex.core.api.Banner
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadResult

/**
 * The simplified API's banners: one banner a placement, created with its size, whose view the app
 * places.
 */
interface BannerAds {
    interface Listener {
        fun onLoaded(placementId: String, loadResult: LoadResult)

        fun onClicked(placementId: String)

        fun onImpression(placementId: String, impressionData: ImpressionData)
    }

    fun addListener(listener: Listener)

    fun create(placementId: String, size: Banner.Size)

    fun load(placementId: String)

    fun isReady(placementId: String): Boolean

    fun setAdSpace(placementId: String, adSpace: String?)

    fun getView(placementId: String): View?
}
