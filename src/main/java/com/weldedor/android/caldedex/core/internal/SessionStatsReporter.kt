package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.segmentation.stats.repository.room.SessionStatsReportEntity

/** The stats of the last sessions: at most [amount] entries for [segmentationId], null when they can't be read. */
internal interface SessionStatsReporter {
    suspend fun send(segmentationId: String, amount: Int): List<SessionStatsReportEntity>?
}
