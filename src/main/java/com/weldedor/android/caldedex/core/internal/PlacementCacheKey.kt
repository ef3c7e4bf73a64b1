/*
 * Pairs a placement id with an ad type as a value-equal key.
 */
package com.weldedor.android.caldedex.core.internal

internal data class PlacementCacheKey(
    val placementId: String,
    val adType: String,
)
