/*
 * Builds the app-open wrapper that AutoLoadingFullscreen drives. Each create call pairs the
 * placement with the caller's listener, the shared app-open notifier and an ad from
 * AppOpen.createFrom, tagged SdkInterface.Simplified.
 */
package com.weldedor.android.caldedex.core.fullscreen

import com.drabenex.caldedex.core.api.AppOpen
import com.weldedor.android.caldedex.core.api.AppOpenAds
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.caldedex.core.fullscreen.appopen.AppOpenWrapper

internal class AppOpenFullscreenWrapperFactory(
    private val notifier: FullscreenEventNotifier<AppOpenAds.Listener>,
) : FullscreenWrapperFactory<AppOpen> {

    /**
     * AutoLoadingFullscreen calls this on every load, so each reload gets its own wrapper.
     */
    override fun create(placement: String, listener: AutoLoadingFullscreenListener): AppOpenWrapper {
        return AppOpenWrapper(
            placementId = placement,
            listener = listener,
            notifier = notifier,
            ad = AppOpen.createFrom(placement, SdkInterface.Simplified))
    }
}
