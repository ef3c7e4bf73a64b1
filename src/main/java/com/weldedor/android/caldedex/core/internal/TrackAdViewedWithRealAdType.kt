/*
 * When invoked as a function, reports an ad view for the fixed ad type through the tracker's
 * connectivity object.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

class TrackAdViewedWithRealAdType(private val holder: AdsEventsTracker, private val adType: AdType) {

    suspend operator fun invoke() {
        holder.connectivity.trackAdViewed(adType)
    }
}
