/*
 * Declares suspending storage for ad timing and impression data on top of ImpressionDataSource,
 * keyed by string or by ad type.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

internal interface AdTimeStore : ImpressionDataSource {
    suspend fun saveTimeForKey(key: String, time: Long)
    suspend fun loadLastViewedTime(adType: AdType): Long
    suspend fun saveImpressionCount(adType: AdType, value: Int)
    suspend fun saveLastViewedTime(time: Long)
    suspend fun saveAdRecord(record: ImpressionEvent)
}
