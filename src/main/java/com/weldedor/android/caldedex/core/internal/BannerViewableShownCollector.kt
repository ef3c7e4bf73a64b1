package com.weldedor.android.caldedex.core.internal

/**
 * Marks the checker as shown once the banner reaches [BannerShowState.Shown].
 */
internal class BannerViewableShownCollector(
    private val checker: BannerNetworkBasedImpressionTracker.ViewableShownChecker,
    private val tracker: BannerNetworkBasedImpressionTracker,
) {
    fun onState(state: BannerShowState) {
        // Other states leave the flag as it is; nothing here sets it back to false.
        if (state == BannerShowState.Shown) {
            checker.isShown = true
        }
    }
}
