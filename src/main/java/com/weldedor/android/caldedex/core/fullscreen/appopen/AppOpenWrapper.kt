/*
 * Adapts an AppOpen ad to FullscreenWrapper. At construction it registers one SDK listener that
 * sends ad events to two targets: the auto-loading listener gets load, load-failure, show-failure
 * and dismissal signals, and the notifier gets events tagged with the placement id. The other
 * methods delegate straight to the ad.
 */
package com.weldedor.android.caldedex.core.fullscreen.appopen

import android.app.Activity
import com.drabenex.caldedex.core.api.AppOpen
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import com.weldedor.android.caldedex.core.api.AppOpenAds
import com.weldedor.android.caldedex.core.fullscreen.AutoLoadingFullscreenListener
import com.weldedor.android.caldedex.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.caldedex.core.fullscreen.FullscreenWrapper

internal class AppOpenWrapper(
    placementId: String,
    listener: AutoLoadingFullscreenListener,
    notifier: FullscreenEventNotifier<AppOpenAds.Listener>,
    override val ad: AppOpen,
) : FullscreenWrapper<AppOpen> {
    /**
     * The listener is set before any load can run, so callbacks from the first load reach both
     * targets; placementId, listener and notifier exist only as values captured by this object.
     */
    init {
        ad.setListener(
            object : AppOpen.Listener {
                override fun onShowed() {
                    notifier.onShowed(placementId)
                }

                // The auto-loading listener is told first, so its reaction runs before notifier
                // subscribers see the load.
                override fun onLoaded(result: LoadResult) {
                    listener.onLoaded(result)
                    notifier.onLoaded(placementId, result)
                }

                // Only the auto-loading listener hears about a failed load, and the error and
                // optional result are not passed on.
                override fun onFailedToLoad(
                    e: LoadError,
                    result: LoadResult?,
                ) {
                    listener.onFailedToLoad()
                }

                override fun onFailedToShow(e: ShowError) {
                    listener.onFailedToShow(e)
                    notifier.onFailedToShow(placementId, e)
                }

                override fun onClicked() {
                    notifier.onClicked(placementId)
                }

                override fun onDismissed() {
                    listener.onDismissed()
                    notifier.onDismissed(placementId)
                }

                override fun onImpression(data: ImpressionData) {
                    notifier.onImpression(placementId, data)
                }
            },
        )
    }

    override fun isReady(): Boolean {
        return ad.isReady()
    }

    override fun load() {
        ad.performLoad()
    }

    /**
     * This placementId parameter shadows the constructor's. When it is non-null, the ad is shown
     * with that placement, and when it is null the overload without one is used.
     */
    override fun show(
        activity: Activity,
        placementId: String?,
    ) {
        if (placementId != null) {
            ad.show(activity, placementId)
        } else {
            ad.show(activity)
        }
    }

    /**
     * Only the SDK listener is registered in this class, so listener.onExpired is never called
     * from here.
     */
    override fun destroy() {
        ad.destroy()
    }
}
