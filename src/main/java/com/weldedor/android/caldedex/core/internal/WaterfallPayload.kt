package com.weldedor.android.caldedex.core.internal

/** The waterfalls a format's ad repository ran: their outcomes, in all and per placement. */
internal data class WaterfallPayload(
    val attempts: Long,
    val fills: Long,
    val noFills: Long,
    val failures: Long,
    val placements: Map<String, PlacementMetrics>,
)
