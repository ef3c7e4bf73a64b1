package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

/**
 * Records, per ad type, the first cached price and the time an ad was last viewed.
 */
internal interface AdStatsRecorder {
    suspend fun recordFcpm(adType: AdType, ecpm: Float)
    suspend fun recordAdViewed(adType: AdType)
}
