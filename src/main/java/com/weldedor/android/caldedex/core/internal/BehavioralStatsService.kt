package com.weldedor.android.caldedex.core.internal

/** The behavioral stats the requests carry: update builds them, currentStats gives the last built. */
internal interface BehavioralStatsService {
    suspend fun update()

    fun currentStats(): BehavioralStatsReport2?
}
