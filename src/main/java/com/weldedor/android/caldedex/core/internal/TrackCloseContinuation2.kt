/*
 * When invoked, it stores the incoming result and sets the top bit of label. It then calls
 * repository.trackClose with two null arguments and 0L.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

internal class TrackCloseContinuation2(
    val repository: SegmentationStatsRepository,
) {
    var adType: AdType? = null
    var result: Any? = null
    var label = 0
    suspend operator fun invoke(result: Any?): Any? {
        this.result = result
        // ORing in Int.MIN_VALUE sets only the sign bit, so a label of 0 becomes Int.MIN_VALUE and
        // the lower bits stay as they were.
        this.label = label or Int.MIN_VALUE
        return repository.trackClose(null, null, 0L)
    }
}
