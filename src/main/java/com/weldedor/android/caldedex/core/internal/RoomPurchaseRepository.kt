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

    /** Stores a new purchase; false when it could not be stored or its transaction id is already stored. */
    suspend fun saveRecord(purchase: PurchaseEntity): Boolean =
        try {
            dao.insertPurchase(purchase) != -1L
        } catch (e: Exception) {
            CaldeDexLogger.warning(Category.purchases) { "Purchase not stored: ${e.message}" }
            false
        }

    /** Converts a purchase with the USD amount its notification gave back. */
    suspend fun saveAmount(purchaseId: String, usdAmount: Double) = dao.updateAmountUsd(purchaseId, usdAmount)

    /** The purchases of a session, per SKU. */
    suspend fun getSessionReport(sessionId: String): PurchasesReport =
        PurchasesReport(dao.getSummariesForSession(sessionId).orEmpty())

    /** All the purchases, per SKU. */
    suspend fun getLifetimeReport(): PurchasesReport = PurchasesReport(dao.getSummaries().orEmpty())

    /** The purchases made between startTime and endTime (ms), per SKU. */
    suspend fun getReport(startTime: Long, endTime: Long): PurchasesReport =
        PurchasesReport(dao.getSummariesBetween(startTime, endTime).orEmpty())
}
