/*
 * Records the given eCPM for an ad type through the tracker's ecpm tracker when invoked.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

internal class TrackFirstImpressionEcpmContinuation(
    private val tracker: AdsEventsTracker,
    private val adType: AdType,
    private val ecpm: Float,
) {
    suspend operator fun invoke() {
        tracker.ecpmTracker.track(adType, ecpm)
    }
}
