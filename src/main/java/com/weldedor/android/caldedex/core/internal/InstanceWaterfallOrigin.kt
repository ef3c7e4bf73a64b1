/*
 * Holds a placement, waterfall and lifecycle id together with a load status.
 */
package com.weldedor.android.caldedex.core.internal

data class InstanceWaterfallOrigin(
    val placementId: String,
    val waterfallId: String,
    val lifecycleId: String,
    val type: LoadStatus,
)
