package com.weldedor.android.caldedex.core.api

/**
 * The simplified API's app-open ads.
 */
interface AppOpenAds : FullscreenFormat<AppOpenAds.Listener> {
    interface Listener : FullscreenListener
}
