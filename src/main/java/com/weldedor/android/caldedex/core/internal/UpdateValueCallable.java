/*
 * Runs one parameterized update on the Room database: it binds newValue and key to the shared
 * update statement, executes the statement inside a transaction, and returns Unit.
 */
package com.weldedor.android.caldedex.core.internal;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

    public final class UpdateValueCallable implements Callable {
        public final RoomDatabaseHolder databaseHolder;
        public final double newValue;
        public final String key;

        public UpdateValueCallable(RoomDatabaseHolder databaseHolder, double newValue, String key) {
            this.databaseHolder = databaseHolder;
            this.newValue = newValue;
            this.key = key;
        }
        @Override
        @NonNull
        public Object call() {
            // The statement is shared through acquire and release; the outer finally always
            // returns it, even when executing it throws.
            final SupportSQLiteStatement _stmt = this.databaseHolder.updateStatement.acquire();
            int _argIndex = 1;
            _stmt.bindDouble(_argIndex, this.newValue);
            _argIndex = 2;
            // Binding indexes are 1-based: newValue fills the first placeholder and key fills the
            // second.
            _stmt.bindString(_argIndex, this.key);
            try {
                this.databaseHolder.db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    // This is reached only if the update returns normally; endTransaction without
                    // this mark rolls the update back.
                    this.databaseHolder.db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    this.databaseHolder.db.endTransaction();
                }
            } finally {
                this.databaseHolder.updateStatement.release(_stmt);
            }
        }
    }
