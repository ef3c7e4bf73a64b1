package com.weldedor.android.caldedex.core.internal

/**
 * Destroys the held ad; runs as the coroutine launched by AdCacheServiceDefault.destroyAds.
 */
internal class DestroyAdsSuspendLambda(private val adCacheService: AdCacheService) {
    fun destroyAds() {
        // Reads the ad when the call runs, not when this object is built.
        adCacheService.loadable.destroy()
    }
}
