/*
 * Immutable record of one ad impression with ids, timestamp, placement, ad type, eCPM and optional
 * ad space.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

data class ImpressionEvent(
    val id: String,
    val sessionId: String,
    val date: Long,
    val placementId: String,
    val adType: AdType,
    val ecpm: Float,
    val appAdSpace: String?,
)
