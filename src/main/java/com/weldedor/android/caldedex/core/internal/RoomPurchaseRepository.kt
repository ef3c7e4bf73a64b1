package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.core.utils.logging.Category

/** The purchases kept in Room: their reports, and those still unconverted, notified again. */
internal class RoomPurchaseRepository(private val dao: PurchaseDao) {

    /** Reads the purchases still without a USD amount; a failed read goes to onError. */
    suspend fun <R> fold(onError: (Exception) -> R, onValue: (List<PurchaseEntity>) -> R): R {
        val entries = try {
            dao.getUnconvertedPurchases().orEmpty()
        } catch (e: Exception) {
            return onError(e)
        }
        return onValue(entries)
    }

    /**
     * Notifies again the purchases among transactionIds that are still unconverted. A USD amount
     * the notifier gives back is stored, which converts the purchase; null leaves it for a later try.
     */
    suspend fun notifyUnconvertedPurchases(transactionIds: List<String>, notifier: suspend (PurchaseEntity) -> Double?) {
        dao.getUnconvertedPurchases().orEmpty().filter { it.id in transactionIds }.forEach { purchase ->
            CaldeDexLogger.info(Category.purchases) { "Notifying previously unnotified purchase: $purchase" }
            notifier(purchase)?.let { dao.updateAmountUsd(purchase.id, it) }
        }
    }

    /** The purchases made between startTime and endTime (ms), per SKU. */
    suspend fun getReport(startTime: Long, endTime: Long): PurchasesReport =
        PurchasesReport(dao.getSummariesBetween(startTime, endTime).orEmpty())
}
