/*
 * Records an impression event by handing it to the repository's saveAdRecord.
 */
package com.weldedor.android.caldedex.core.internal

internal suspend fun RoomImpressionEventRepository.addImpression(impressionEvent: ImpressionEvent) {
    saveAdRecord(impressionEvent)
}
