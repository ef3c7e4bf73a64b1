package com.weldedor.android.caldedex.core.internal

/**
 * Container of the [waterfallInstanceResolutionInfo] of a waterfall instance and its [startTime].
 */
internal data class CurrentWaterfallInstance(
    val waterfallInstanceResolutionInfo: AdapterRequest,
    val startTime: Long
)
