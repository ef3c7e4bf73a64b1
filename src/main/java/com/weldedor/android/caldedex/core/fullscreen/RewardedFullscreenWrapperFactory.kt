/*
 * Builds the rewarded-ad wrapper for a placement. Each create call makes a new Rewarded ad for the
 * given placement id and passes it to RewardedWrapper, along with the caller's auto-loading
 * listener and this factory's notifier; the wrapper then connects their callbacks.
 */
package com.weldedor.android.caldedex.core.fullscreen

import com.drabenex.caldedex.core.api.Rewarded
import com.weldedor.android.caldedex.core.api.RewardedAds
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.caldedex.core.fullscreen.rewarded.RewardedWrapper

/**
 * Every wrapper this factory creates shares the one notifier given here.
 */
internal class RewardedFullscreenWrapperFactory(
    private val notifier: FullscreenEventNotifier<RewardedAds.Listener>,
) : FullscreenWrapperFactory<Rewarded> {
    override fun create(
        placementId: String,
        listener: AutoLoadingFullscreenListener,
    ): FullscreenWrapper<Rewarded> {
        return RewardedWrapper(
            placementId = placementId,
            listener = listener,
            notifier = notifier,
            ad =
                Rewarded.createFrom(
                    placementId = placementId,
                    sdkInterface = SdkInterface.Simplified,
                ),
        )
    }
}
