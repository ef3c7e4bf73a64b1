/*
 * Passes an impression's ad type and revenue to the tracker's store as one suspending call.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import kotlinx.coroutines.CoroutineScope

public class TrackImpressionAction(
    private val repository: AdsEventsTracker,
    private val adType: AdType,
    private val revenue: Float
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused, so the store call runs in the caller's coroutine.
     */
    public override suspend fun invoke(scope: CoroutineScope) {
        repository.store.loadAdWithFloat(adType, revenue)
    }
}
