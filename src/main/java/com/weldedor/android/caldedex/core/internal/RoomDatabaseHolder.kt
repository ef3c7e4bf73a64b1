/*
 * Answers each PurchaseDao call by wrapping its work in a Callable and handing it to execute,
 * which runs it on Dispatchers.IO and returns an untyped result for the caller to cast. The insert
 * and the USD update go through callables that receive this holder, with db and its two generated
 * pieces in fields. The three summary reads differ only in their SQL and the arguments bound
 * before the shared fetcher runs. Room failures are not caught here; they reach the caller.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import com.drabenex.caldedex.core.domain.segmentation.purchases.repository.room.PurchasesStatsReportEntity
import java.util.concurrent.Callable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The Room implementation of [PurchaseDao] over its generated pieces (the insertion adapter, the
 * amount update statement and the callables); each call runs off the main thread.
 */
internal class RoomDatabaseHolder(@JvmField val db: RoomDatabase) : PurchaseDao {
    @JvmField
    val purchaseAdapter = PurchaseInsertionAdapter(db)

    @JvmField
    val updateStatement = PurchaseAmountUsdUpdateStatement(db)

    /**
     * The cast needs the callable to return a Long; RoomPurchaseRepository reads -1 as a purchase
     * that was not stored.
     */
    override suspend fun insertPurchase(purchase: PurchaseEntity): Long =
        execute(InsertPurchaseCallable(this, purchase)) as Long

    override suspend fun getSummaries(): List<PurchasesStatsReportEntity> =
        summaries(RoomSQLiteQuery.acquire(SUMMARIES, 0))

    /**
     * The acquire count must match the SQL's placeholders, one here, and binding indexes start at
     * 1.
     */
    override suspend fun getSummariesForSession(sessionId: String): List<PurchasesStatsReportEntity> =
        summaries(RoomSQLiteQuery.acquire(SESSION_SUMMARIES, 1).apply { bindString(1, sessionId) })

    /**
     * BETWEEN includes both ends, so with 1000 and 2000 a purchase dated exactly 2000 is counted.
     */
    override suspend fun getSummariesBetween(startDate: Long, endDate: Long): List<PurchasesStatsReportEntity> =
        summaries(RoomSQLiteQuery.acquire(SUMMARIES_BETWEEN, 2).apply {
            bindLong(1, startDate)
            bindLong(2, endDate)
        })

    @Suppress("UNCHECKED_CAST")
    override suspend fun getUnconvertedPurchases(): List<PurchaseEntity> = execute(Callable {
        val unconverted = RoomSQLiteQuery.acquire(UNCONVERTED, 0)
        val cursor = query(db, unconverted, false, null)
        try {
            // The row count sizes the list up front; an empty result skips the loop and gives an
            // empty list.
            val result = ArrayList<PurchaseEntity>(cursor.count)
            while (cursor.moveToNext()) {
                // UNCONVERTED selects only rows whose amount_usd is NULL, so usdAmount always
                // comes out null here; sku and name are read through isNull so that a NULL column
                // stays null.
                result.add(
                    PurchaseEntity(
                        id = cursor.getString(cursor.getColumnIndexOrThrow("id")),
                        sessionId = cursor.getString(cursor.getColumnIndexOrThrow("session_id")),
                        date = cursor.getLong(cursor.getColumnIndexOrThrow("date")),
                        amount = cursor.getDouble(cursor.getColumnIndexOrThrow("amount")),
                        currency = cursor.getString(cursor.getColumnIndexOrThrow("currency")),
                        usdAmount = cursor.getColumnIndexOrThrow("amount_usd").let { if (cursor.isNull(it)) null else cursor.getDouble(it) },
                        sku = cursor.getColumnIndexOrThrow("sku").let { if (cursor.isNull(it)) null else cursor.getString(it) },
                        name = cursor.getColumnIndexOrThrow("name").let { if (cursor.isNull(it)) null else cursor.getString(it) },
                    )
                )
            }
            result
        } finally {
            // This runs in finally, so a missing column thrown by getColumnIndexOrThrow still
            // closes the cursor and returns the query to Room's pool.
            cursor.close()
            unconverted.release()
        }
    }) as List<PurchaseEntity>

    override suspend fun updateAmountUsd(purchaseId: String, usdAmount: Double) {
        execute(UpdateValueCallable(this, usdAmount, purchaseId))
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun summaries(query: RoomSQLiteQuery): List<PurchasesStatsReportEntity> =
        execute(PurchasesStatsReportFetcher(this, query)) as List<PurchasesStatsReportEntity>

    /**
     * Exceptions thrown by call() reach the suspending caller unchanged.
     */
    private suspend fun execute(callable: Callable<*>): Any? = withContext(Dispatchers.IO) { callable.call() }

    /**
     * Each summary groups by sku. Purchases of one sku with amount_usd 1.0, 2.0 and NULL give
     * purchaseCount 3, totalAmount 3.0 and unconvertedCount 1. A group with no converted purchase
     * has a NULL totalAmount, as SQL's SUM gives.
     */
    private companion object {
        // The queries of PurchaseDao's @Query annotations.
        const val SUMMARIES = "\n            SELECT\n                sku                 AS sku,\n                COUNT(id)           AS purchaseCount,\n                SUM(amount_usd)     AS totalAmount,\n                SUM(CASE WHEN amount_usd IS NULL THEN 1 ELSE 0 END) AS unconvertedCount\n            FROM purchases\n            GROUP BY sku\n        "
        const val SESSION_SUMMARIES = "\n            SELECT\n                sku                 AS sku,\n                COUNT(id)           AS purchaseCount,\n                SUM(amount_usd)     AS totalAmount,\n                SUM(CASE WHEN amount_usd IS NULL THEN 1 ELSE 0 END) AS unconvertedCount\n            FROM purchases\n            WHERE session_id = ?\n            GROUP BY sku\n        "
        const val SUMMARIES_BETWEEN = "\n            SELECT\n                sku                 AS sku,\n                COUNT(id)           AS purchaseCount,\n                SUM(amount_usd)     AS totalAmount,\n                SUM(CASE WHEN amount_usd IS NULL THEN 1 ELSE 0 END) AS unconvertedCount\n            FROM purchases\n            WHERE date BETWEEN ? AND ?\n            GROUP BY sku\n        "
        const val UNCONVERTED = "\n            SELECT *\n            FROM purchases\n            WHERE amount_usd IS NULL\n        "
    }
}
