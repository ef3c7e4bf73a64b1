package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.PurchaseEvent

/** The purchases the behavioral stats read: reports of a time range, a session or the lifetime. */
internal interface BehavioralEventSource {
    suspend fun getSegmentsInRange(startTime: Long, endTime: Long): PurchasesReport?

    suspend fun getSegmentsByKey(key: String): PurchasesReport?

    suspend fun getSegmentsByRequest(): PurchasesReport?

    suspend fun trackPurchase(event: PurchaseEvent)

    suspend fun flush()
}
