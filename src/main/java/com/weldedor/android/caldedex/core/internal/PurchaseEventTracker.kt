package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.PurchaseEvent
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

/**
 * Null object for tracking **purchase events**.
 *
 * This class implements the [BehavioralEventSource] interface as a placeholder
 * for cases where purchase tracking is not initialized.
 *
 * Queries return empty reports and purchases are not tracked.
 */
internal class PurchaseEventTracker : BehavioralEventSource {

    /**
     * Returns an empty list of purchase events.
     *
     * This method is a stub for the not-initialized state and does not
     * perform any query.
     */
    override suspend fun getSegmentsInRange(
        startTime: Long,
        endTime: Long
    ): PurchasesReport {
        return PurchasesReport(emptyList())
    }

    /**
     * Stub for the not-initialized state; always returns an empty report regardless of key.
     */
    override suspend fun getSegmentsByKey(key: String): PurchasesReport {
        return PurchasesReport(emptyList())
    }

    /**
     * Stub for the not-initialized state; always returns an empty report.
     */
    override suspend fun getSegmentsByRequest(): PurchasesReport {
        return PurchasesReport(emptyList())
    }

    /**
     * No-op tracking for a purchase event.
     *
     * When purchase segmentation is enabled, logs an error because this event
     * cannot be tracked until the tracker is properly initialized.
     */
    override suspend fun trackPurchase(event: PurchaseEvent) {
        // When the toggle is off, the call returns silently, so nothing is logged.
        if (!CaldeDexToggles.isPurchasesSegmentationEnabled) {
            return
        }
        CaldeDexLogger.error(Category.purchases) {
            buildNotInitializedMessage(event)
        }
    }

    /**
     * Nothing is ever buffered here, so there is nothing to flush.
     */
    override suspend fun flush() {
    }
}

private fun buildNotInitializedMessage(event: PurchaseEvent) =
    "Service not initialized, purchase not tracked: $event"
