/*
 * Reports a purchase only when the purchase-notification toggle is on, and otherwise logs and
 * returns. When it is on, the session starter turns the purchase into the value passed to the
 * notifier. Any non-null amount the notifier returns is then saved under the purchase id.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.core.utils.logging.Category

internal class PurchaseEventReporter(
    private val revenueTracker: RoomPurchaseRepository,
    valueCalculator: PurchaseNotifier,
    private val purchaseFetcher: SessionStarter
) {
    /**
     * The notifier is kept under its PurchaseNotifierApi type, so the call below goes through that
     * interface.
     */
    private val valueCalculator: PurchaseNotifierApi = valueCalculator

    suspend fun notifyPurchase(purchase: PurchaseEntity) {
        if (!CaldeDexToggles.isPurchasesNotificationEnabled) {
            CaldeDexLogger.info(Category.purchases) { "Purchase notification is disabled. Skipping purchase: $purchase" }
            return
        }

        CaldeDexLogger.info(Category.purchases) { "Notifying purchase: $purchase" }
        val listener = purchaseFetcher.startSession(purchase)
        val revenue = valueCalculator.notifyPurchase(listener)
        // A null result means no amount is stored for this purchase.
        if (revenue != null) {
            revenueTracker.saveAmount(purchase.id, revenue)
        }
    }
}
