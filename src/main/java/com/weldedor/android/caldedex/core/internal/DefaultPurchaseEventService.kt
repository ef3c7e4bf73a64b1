package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.PurchaseEvent
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import java.util.UUID

internal class DefaultPurchaseEventService(
    repository: RoomPurchaseRepository,
    private val notifier: PurchaseNotifier,
    private val sessionIdProvider: SessionIdProvider,
    monotonicClock: MonotonicClock,
    systemTimeProvider: SystemTimeProvider
) : PurchaseEventService {

    private val repository: PurchaseStore = repository

    override suspend fun track(event: PurchaseEvent) {
        CaldeDexLogger.info(LogTags.PURCHASE_TRACKING) { "Tracking purchase: $event" }
        // The event's own transaction id is only used when the toggle allows it; otherwise a random one is generated.
        val transactionId = if (CaldeDexToggles.isPurchaseTransactionIdEnabled()) {
            // When the toggle is on, a null event id still falls back to a random UUID, so every
            // saved record has a transaction id.
            event.transactionId ?: UUID.randomUUID().toString()
        } else {
            UUID.randomUUID().toString()
        }
        val purchaseInfo = PurchaseInfo(
            transactionId = transactionId,
            sessionId = sessionIdProvider.getSessionId(),
            timeStamp = System.currentTimeMillis(),
            amount = event.amount,
            currency = event.currency,
            productId = event.sku,
            productName = event.name,
        )

        // The notifier is only called when saveRecord reports success; a failed save skips the
        // notification.
        if (repository.saveRecord(purchaseInfo)) {
            notifier.notifyPurchase(purchaseInfo)
        }
        // This listener runs whether or not the record was saved, and it receives the original
        // event, not the built PurchaseInfo.
        PurchaseEventHub.purchaseEventListener?.invoke(event)
    }

    override suspend fun recordDuration(from: Long, to: Long) = run {
        CaldeDexLogger.info(LogTags.PURCHASE_TRACKING) { "Getting report from $from to $to" }
        repository.saveDurations(from, to)
    }

    override suspend fun fetchReport(sessionId: String) = run {
        CaldeDexLogger.info(LogTags.PURCHASE_TRACKING) { "Getting report for session $sessionId" }
        repository.saveName(sessionId)
    }

    override suspend fun submitEvents() = run {
        CaldeDexLogger.info(LogTags.PURCHASE_TRACKING) { "Getting lifetime report" }
        repository.flush()
    }

    override suspend fun retryUnconvertedPurchases() {
        if (!CaldeDexToggles.isPurchasesNotifyUnconvertedEnabled()) {
            CaldeDexLogger.debug(LogTags.PURCHASE_TRACKING) { "Unconverted purchases notification is disabled" }
            return
        }

        // The toggle is checked before this, so while notification is disabled clear() is never
        // called.
        val unconvertedPurchases = repository.clear()
        unconvertedPurchases.forEach {
            CaldeDexLogger.info(LogTags.PURCHASE_TRACKING) { "Notifying previously unnotified purchase: $it" }
            notifier.notifyPurchase(it)
        }
    }
}
