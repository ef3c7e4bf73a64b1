package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

/**
 * Every operation but start suspends. Ad loads take either a Float or a Long value.
 */
internal interface AdFillService : SessionStatsApi {
    fun start()
    suspend fun configure(configuration: SegmentationSessionConfiguration)
    suspend fun loadAdWithFloat(adType: AdType, value: Float)
    suspend fun loadAdWithLong(adType: AdType, value: Long)

    /** The sessions' report of a time range (ms), which the behavioral stats read. */
    override suspend fun recordDuration(durationMs: Long, timestampMs: Long): SessionReport?
}
