package com.weldedor.android.caldedex.core.internal;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.drabenex.caldedex.core.domain.segmentation.purchases.repository.room.PurchasesStatsReportEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Data Access Object for the purchases table.
 */
@Dao
public interface PurchaseDao {
  /**
   * Inserts a new purchase into the database.
   * 
   * <p>If a purchase with the same ID already exists, the insertion is ignored.</p>
   * 
   * @param purchase The purchase entity to insert
   */
 @Insert(onConflict = 5)
 @Nullable
 Object insertPurchase(@NotNull PurchaseEntity purchase, @NotNull Continuation<? super Long> continuation);

  /**
   * Retrieves summaries of all purchases grouped by their SKU.
   * 
   * <p>This query aggregates purchases by product SKU:</p>
   * <ul>
   *   <li>Counts total purchases per SKU (purchaseCount)</li>
   *   <li>Sums the USD amounts (may skip null entries)</li>
   *   <li>Counts unconverted purchases (where amount_usd IS NULL)</li>
   * </ul>
   * 
   * @return List of PurchaseSummary, one per unique SKU
   */
 @Query("\n            SELECT\n                sku                 AS sku,\n                COUNT(id)           AS purchaseCount,\n                SUM(amount_usd)     AS totalAmount,\n                SUM(CASE WHEN amount_usd IS NULL THEN 1 ELSE 0 END) AS unconvertedCount\n            FROM purchases\n            GROUP BY sku\n        ")
 @Nullable
 Object getSummaries(@NotNull Continuation<? super List<PurchasesStatsReportEntity>> continuation);

  /**
   * Retrieves summaries of all purchases grouped by their SKU.
   * 
   * <p>This query aggregates purchases by product SKU:</p>
   * <ul>
   *   <li>Counts total purchases per SKU (purchaseCount)</li>
   *   <li>Sums the USD amounts (may skip null entries)</li>
   *   <li>Counts unconverted purchases (where amount_usd IS NULL)</li>
   * </ul>
   * 
   * @param sessionId The session ID to filter purchases by
   * @return List of PurchaseSummary, one per unique SKU
   */
 @Query("\n            SELECT\n                sku                 AS sku,\n                COUNT(id)           AS purchaseCount,\n                SUM(amount_usd)     AS totalAmount,\n                SUM(CASE WHEN amount_usd IS NULL THEN 1 ELSE 0 END) AS unconvertedCount\n            FROM purchases\n            WHERE session_id = :sessionId\n            GROUP BY sku\n        ")
 @Nullable
 Object getSummariesForSession(@NotNull String sessionId, @NotNull Continuation<? super List<PurchasesStatsReportEntity>> continuation);

  /**
   * Retrieves summaries of purchases grouped by SKU within a given date range.
   * 
   * <p>This query is similar to {@code getSummaries()}, but it also applies
   * a date filter to consider only purchases between {@code startDate} and {@code endDate}.</p>
   * 
   * @param startDate Start timestamp (inclusive)
   * @param endDate   End timestamp (inclusive)
   * @return List of PurchaseSummary filtered by date range
   */
 @Query("\n            SELECT\n                sku                 AS sku,\n                COUNT(id)           AS purchaseCount,\n                SUM(amount_usd)     AS totalAmount,\n                SUM(CASE WHEN amount_usd IS NULL THEN 1 ELSE 0 END) AS unconvertedCount\n            FROM purchases\n            WHERE date BETWEEN :startDate AND :endDate\n            GROUP BY sku\n        ")
 @Nullable
 Object getSummariesBetween(long startDate, long endDate, @NotNull Continuation<? super List<PurchasesStatsReportEntity>> continuation);

  /**
   * Retrieves purchases still missing their USD conversion (amount_usd IS NULL).
   * 
   * @return List of Purchase entities without amount_usd
   */
 @Query("\n            SELECT *\n            FROM purchases\n            WHERE amount_usd IS NULL\n        ")
 @Nullable
 Object getUnconvertedPurchases(@NotNull Continuation<? super List<PurchaseEntity>> continuation);

 /**
  * An unknown id changes no rows. Once set, the purchase no longer appears in
  * getUnconvertedPurchases and adds to totalAmount. A SKU whose purchases are all unconverted gets
  * a NULL totalAmount from SQL SUM, not 0.
  */
 @Query("\n        UPDATE purchases\n        SET amount_usd = :usdAmount\n        WHERE id = :purchaseId\n        ")
 @Nullable
 Object updateAmountUsd(@NotNull String purchaseId, double usdAmount, @NotNull Continuation<? super Unit> continuation);
}
