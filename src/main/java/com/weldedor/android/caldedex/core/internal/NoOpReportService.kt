/*
 * Satisfies both interfaces with bodies that touch no state, so it can be supplied wherever either
 * interface is required.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

/**
 * No-op implementation of [AdFillService] and [SessionStatsReporter]: every call does nothing and
 * returns no result.
 */
class NoOpReportService : AdFillService, SessionStatsReporter {
    override fun start() = Unit
    override suspend fun configure(configuration: SegmentationSessionConfiguration) = Unit
    /**
     * Both load overloads ignore the ad type and the elapsed time, whether it is passed as Float
     * or Long.
     */
    override suspend fun loadAdWithFloat(
        adType: AdType,
        elapsedTimeLastClose: Float
    ) = Unit

    override suspend fun loadAdWithLong(
        adType: AdType,
        elapsedTimeLastClose: Long
    ) = Unit

    /**
     * Each query returns the literal null, so its inferred type is Nothing?, which fits whatever
     * nullable return type the interface declares.
     */
    override suspend fun recordDuration(from: Long, to: Long) = null
    override suspend fun fetchReport(sessionId: String) = null
    override suspend fun submitEvents() = null
    override suspend fun send(segmentationId: String, amount: Int) = null
}
