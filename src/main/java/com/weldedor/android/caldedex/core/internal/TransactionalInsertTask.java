/*
 * Inserts one session stats entity through the insertion adapter, inside its own transaction.
 */
package com.weldedor.android.caldedex.core.internal;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class TransactionalInsertTask implements Callable {
  public final SessionStatsDatabase database;

  public final SessionStatsEntity session;

  public TransactionalInsertTask(final SessionStatsDatabase database, final SessionStatsEntity session) {
    this.database = database;
    this.session = session;
  }

  @Override
  @NonNull
  public final Object call() {

    database.db.beginTransaction();
    try {

      database.insertionAdapter.insert(session);
      // Marked successful only after the insert returns, so an insert that throws is rolled back
      // by endTransaction.
      database.db.setTransactionSuccessful();
      return Unit.INSTANCE;
    } finally {

      database.db.endTransaction();
    }
  }
}
