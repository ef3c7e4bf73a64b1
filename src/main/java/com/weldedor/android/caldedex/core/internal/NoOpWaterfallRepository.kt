/*
 * Any write to it is discarded, so reads never reflect earlier recordAdEvent, recordTimeout or
 * saveConfig calls, and each query ignores its filter set, even when that set is empty.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

/**
 * No-op implementation of [ImpressionSender]: records nothing and answers every query with zero.
 */
internal class NoOpWaterfallRepository : ImpressionSender {

    override suspend fun recordAdEvent(
        placementId: String,
        waterfallId: String,
        adType: AdType,
        price: Float,
        currency: String?
    ) {
        // No-op
    }

    override suspend fun averageValue(filters: Set<ImpressionFilter>): Double {
        return 0.0
    }

    override suspend fun totalCount(filters: Set<ImpressionFilter>): Long {
        return 0L
    }

    override suspend fun saveConfig(config: DetectorConfig) {
        // No-op
    }

    /**
     * count answers with an Int zero while totalCount answers with a Long zero.
     */
    override suspend fun count(filters: Set<ImpressionFilter>): Int {
        return 0
    }

    override suspend fun averageLoad(filters: Set<ImpressionFilter>): Double {
        return 0.0
    }

    override suspend fun recordTimeout(
        placementId: String,
        timestamp: Long
    ) {
        // No-op
    }

    override suspend fun averageLatency(filters: Set<ImpressionFilter>): Double {
        return 0.0
    }
}
