/*
 * Sends one impression event to the tracker's event bus. The id and placement come from the
 * ImpressionInfo, and the ad type, price and currency are passed in.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

internal class TrackImpressionCall(
    val tracker: AdsEventsTracker,
    val impression: ImpressionInfo,
    val adType: AdType,
    val price: Float,
    val currency: String,
) {
    suspend operator fun invoke() {
        // invoke suspends until send returns, so its caller resumes only after the event has been
        // handed to the bus.
        tracker.eventBus.send(
            impressionId = impression.id,
            placementId = impression.placementId,
            adType = adType,
            price = price,
            currency = currency,
        )
    }
}
