/*
 * Suspending store that takes session configurations on close; flush returns one configuration.
 */
package com.weldedor.android.caldedex.core.internal

internal interface SegmentationStatsStore {
    suspend fun trackClose(data: SegmentationSessionConfiguration)
    suspend fun flush(): SegmentationSessionConfiguration
}
