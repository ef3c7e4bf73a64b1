/*
 * Supplies a request's GlobalStats, built for the given event source.
 */
package com.weldedor.android.caldedex.core.internal

internal interface GlobalStatsProvider {
    fun createStats(source: GlobalStats.Source): GlobalStats
}
