package com.weldedor.android.caldedex.core.api

/**
 * The simplified API's interstitial ads.
 */
interface InterstitialAds : FullscreenFormat<InterstitialAds.Listener> {
    interface Listener : FullscreenListener
}
