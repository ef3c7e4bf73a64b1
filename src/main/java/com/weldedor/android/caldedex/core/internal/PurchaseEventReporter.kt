package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

internal class PurchaseEventReporter(
    revenueTracker: DefaultPurchaseRepository,
    valueCalculator: DefaultPurchaseNotifier,
    private val purchaseFetcher: SessionStarter
) {
    private val revenueTracker: PurchaseRepository = revenueTracker
    private val valueCalculator: PurchaseNotifier = valueCalculator

    suspend fun notifyPurchase(purchase: PurchaseInfo) {
        // When the toggle is off, no session is started and nothing is notified or saved; the
        // purchase is only logged.
        if (!CaldeDexToggles.isPurchasesNotificationEnabled) {
            CaldeDexLogger.info(LogTags.PURCHASE) { "Purchase notification is disabled. Skipping purchase: $purchase" }
            return
        }

        CaldeDexLogger.info(LogTags.PURCHASE) { "Notifying purchase: $purchase" }
        val listener = purchaseFetcher.startSession(purchase)
        val revenue = valueCalculator.notifyPurchase(listener)
        // A null revenue leaves nothing stored for this purchase id.
        if (revenue != null) {
            revenueTracker.saveAmount(purchase.purchaseId, revenue)
        }
    }
}
