/*
 * Forwards the ad type and elapsed time to tracker.store.loadAdWithLong, suspending until that
 * call completes.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

internal suspend fun trackClose(tracker: AdsEventsTracker, adType: AdType, elapsedTime: Long) {
    tracker.store.loadAdWithLong(adType, elapsedTime)
}
