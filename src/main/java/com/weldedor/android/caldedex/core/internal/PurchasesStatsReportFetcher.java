/*
 * Runs a prepared Room query and maps each row into a purchase stats entity: product id, purchase
 * count, amount spent and reported purchases. Reads happen in that column order.
 */
package com.weldedor.android.caldedex.core.internal;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.drabenex.caldedex.core.domain.segmentation.purchases.repository.room.PurchasesStatsReportEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PurchasesStatsReportFetcher implements Callable {
  public final RoomSQLiteQuery query;

  public final RoomDatabaseHolder database;

  public PurchasesStatsReportFetcher(final RoomDatabaseHolder database, final RoomSQLiteQuery query) {
    this.database = database;
    this.query = query;
  }

  @Override
  @NonNull
  public final Object call() {

    // The false argument asks for no cursor copy, and the null means there is no cancellation
    // signal.
    final Cursor cursor = DBUtil.query(database.db, query, false, null);
    try {

      // Sized from the row count to avoid regrowth. An empty cursor gives an empty list.
      List<PurchasesStatsReportEntity> result = new ArrayList<>(cursor.getCount());

      while(cursor.moveToNext()){

        // Only column 0 checks for SQL NULL. For the numeric columns, getInt and getDouble supply
        // their own values.
        final String productId = cursor.isNull(0) ? null : cursor.getString(0);
        final int purchases = cursor.getInt(1);
        final double spent = cursor.getDouble(2);
        final int reportedPurchases = cursor.getInt(3);
        PurchasesStatsReportEntity purchasesStatsReportEntity = new PurchasesStatsReportEntity(productId, purchases, spent, reportedPurchases);
        result.add(purchasesStatsReportEntity);
      }

      return result;
    } finally {

      cursor.close();
      // Returns the query to Room's pool, so this task must not be called a second time.
      query.release();
    }
  }
}
