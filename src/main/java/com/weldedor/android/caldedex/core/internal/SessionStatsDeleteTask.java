/*
 * Runs the shared delete statement once inside a transaction, binding a session id and an integer
 * value. It returns Unit.
 */
package com.weldedor.android.caldedex.core.internal;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class SessionStatsDeleteTask implements Callable {
  public final SessionStatsStatements statements;

  public final int value;

  public final String sessionId;

  public SessionStatsDeleteTask(final SessionStatsStatements statements, final String sessionId,
          final int value) {
    this.statements = statements;
    this.sessionId = sessionId;
    this.value = value;
  }

  @Override
  @NonNull
  public final Object call() {

    // A shared statement must be acquired before binding and released afterwards, or later callers
    // cannot reuse it.
    final SupportSQLiteStatement _stmt = statements.deleteStatement.acquire();
    _stmt.bindString(1, sessionId);
    // Binding order must match the placeholders: the session id goes first and the integer second.
    _stmt.bindLong(2, value);
    try {

      statements.db.beginTransaction();
      try {

        _stmt.executeUpdateDelete();
        // If the delete throws, the transaction is never marked successful, so endTransaction
        // rolls it back.
        statements.db.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {

        statements.db.endTransaction();
      }
    } finally {

      // Releases the statement even if the transaction fails.
      statements.deleteStatement.release(_stmt);
    }
  }
}
