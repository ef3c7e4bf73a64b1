/*
 * Records purchases reported by the app and serves purchase reports from a Room-backed repository.
 * Tracking builds a PurchaseEntity from the event, with the settings' name as session id and the
 * current wall-clock time. It saves the entity and notifies the reporter only when the save
 * succeeds, then calls the listener on PurchaseEventHub. Report queries are logged and passed
 * straight to the repository. Retrying unconverted purchases is gated by a toggle and notifies
 * every purchase that the repository's fold returns.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.PurchaseEvent
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.core.utils.logging.Category
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import java.util.UUID

internal class DefaultPurchaseEventService(
    private val repository: RoomPurchaseRepository,
    private val notifier: PurchaseEventReporter,
    private val sessionIdProvider: SdkSettings,
    systemTimeProvider: SystemTimeProvider
) : PurchaseEventService {

    override suspend fun track(event: PurchaseEvent) {
        CaldeDexLogger.info(Category.purchases) { "Tracking purchase: $event" }
        HealthCheck.purchaseTracked(SdkInterface.Simplified, event)
        // The event's own transaction id is only used when the toggle allows it; otherwise a random one is generated.
        val transactionId = if (CaldeDexToggles.isPurchaseTransactionIdEnabled()) {
            // Even with the toggle on, an event without its own transaction id gets a random UUID,
            // so the stored id is never null.
            event.transactionId ?: UUID.randomUUID().toString()
        } else {
            UUID.randomUUID().toString()
        }
        // usdAmount starts as null, so the amount is kept only in the event's own currency.
        val purchaseInfo = PurchaseEntity(
            id = transactionId,
            sessionId = sessionIdProvider.name,
            date = System.currentTimeMillis(),
            amount = event.amount,
            currency = event.currency,
            usdAmount = null,
            sku = event.sku,
            name = event.name,
        )

        // A false result from saveRecord skips the reporter, but the listener below still receives
        // the event.
        if (repository.saveRecord(purchaseInfo)) {
            notifier.notifyPurchase(purchaseInfo)
        }
        // The listener is optional; with none registered, the event is only stored and reported.
        PurchaseEventHub.purchaseEventListener?.invoke(event)
    }

    override suspend fun recordDuration(from: Long, to: Long) = run {
        CaldeDexLogger.info(Category.purchases) { "Getting report from $from to $to" }
        repository.getReport(from, to)
    }

    override suspend fun fetchReport(sessionId: String) = run {
        CaldeDexLogger.info(Category.purchases) { "Getting report for session $sessionId" }
        repository.getSessionReport(sessionId)
    }

    override suspend fun submitEvents() = run {
        CaldeDexLogger.info(Category.purchases) { "Getting lifetime report" }
        repository.getLifetimeReport()
    }

    override suspend fun retryUnconvertedPurchases() {
        if (!CaldeDexToggles.isPurchasesNotifyUnconvertedEnabled()) {
            CaldeDexLogger.debug(Category.purchases) { "Unconverted purchases notification is disabled" }
            return
        }

        // The first branch of fold yields an empty list, so in that case nothing is notified; the
        // second branch's value is used as is.
        val unconvertedPurchases = repository.fold({ emptyList() }) { it }
        unconvertedPurchases.forEach {
            CaldeDexLogger.info(Category.purchases) { "Notifying previously unnotified purchase: $it" }
            notifier.notifyPurchase(it)
        }
    }
}
