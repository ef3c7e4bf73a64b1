/*
 * Wraps one Banner for a fixed placement and, on construction, replaces the banner's listener so
 * that clicks, impressions and successful loads are forwarded to the shared notifier, tagged with
 * the placement id. It also remembers the last successful load result.
 */
package com.weldedor.android.caldedex.core.banner

import android.view.View
import com.drabenex.caldedex.core.api.Banner
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult

class BannerWrapper internal constructor(
    private val notifier: BannerEventNotifier,
    private val placementId: String,
    private val banner: Banner
) {

    private var lastLoadResult: LoadResult? = null

    init {
        banner.listener = object : Banner.Listener {
            // Load failures are dropped: nothing reaches the notifier and lastLoadResult is left
            // as is, so loadResult still reports the previous success after a failed reload.
            override fun onFailedToLoad(error: LoadError, result: LoadResult?) = Unit

            override fun onClicked()  { notifier.onClicked(placementId) }
            override fun onImpression(impressionData: ImpressionData) { notifier.onImpression(placementId, impressionData) }
            // The result is stored before notifying, so a listener that reads loadResult sees the
            // new value.
            override fun onLoaded(result: LoadResult) { lastLoadResult = result; notifier.onLoaded(placementId, result) }
        }
    }

    var adSpace: String?
        get() = banner.adSpace
        set(value) { banner.adSpace = value }

    fun isReady(): Boolean = banner.isReady()

    /**
     * Stays null until the first successful load.
     */
    val loadResult: LoadResult? get() = lastLoadResult

    fun load() { banner.performLoad() }

    val view: View get() = banner.view
}
