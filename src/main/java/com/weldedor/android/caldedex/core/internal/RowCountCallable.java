/*
 * Runs a Room query on the database held by LocalDao and returns the first column of the first row
 * as an Integer, or 0 when the cursor has no rows.
 */
package com.weldedor.android.caldedex.core.internal;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class RowCountCallable implements Callable {
  public final RoomSQLiteQuery query;

  public final LocalDao database;

  public RowCountCallable(LocalDao database,RoomSQLiteQuery query) {
    this.database = database;
    this.query = query;
  }

  @NonNull
  @Override
  public Object call() {
    final Cursor c = DBUtil.query(database.db, query, false, null);
        try {
          final Integer _result;
          if (c.moveToFirst()) {
            _result = c.getInt(0);
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          c.close();
          query.release();
        }
      }
}
