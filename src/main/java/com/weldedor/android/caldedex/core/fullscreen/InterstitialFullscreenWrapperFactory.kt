/*
 * Builds the interstitial wrapper that AutoLoadingFullscreen drives. Each create call pairs the
 * placement with the caller's listener, the shared interstitial notifier and an ad from
 * Interstitial.createFrom, tagged SdkInterface.Simplified.
 */
package com.weldedor.android.caldedex.core.fullscreen

import com.drabenex.caldedex.core.api.Interstitial
import com.weldedor.android.caldedex.core.api.InterstitialAds
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.caldedex.core.fullscreen.interstitial.InterstitialWrapper

internal class InterstitialFullscreenWrapperFactory(
    private val notifier: FullscreenEventNotifier<InterstitialAds.Listener>,
) : FullscreenWrapperFactory<Interstitial> {

    /**
     * AutoLoadingFullscreen calls this on every load, so each reload gets its own wrapper.
     */
    override fun create(placement: String, listener: AutoLoadingFullscreenListener): FullscreenWrapper<Interstitial> {
        return InterstitialWrapper(
            placementId = placement,
            listener = listener,
            notifier = notifier,
            ad = Interstitial.createFrom(placement, SdkInterface.Simplified))
    }

}
