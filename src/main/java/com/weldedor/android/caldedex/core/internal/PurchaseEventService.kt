package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.PurchaseEvent

/** Tracks the purchases the app reports: stored, then notified to caldedex/purchase. */
internal interface PurchaseEventService {
    suspend fun track(event: PurchaseEvent)

    suspend fun recordDuration(from: Long, to: Long): PurchasesReport

    suspend fun fetchReport(sessionId: String): PurchasesReport

    suspend fun submitEvents(): PurchasesReport

    /** Notifies again the stored purchases that have no USD amount yet. */
    suspend fun retryUnconvertedPurchases()
}
