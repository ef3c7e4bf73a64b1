package com.weldedor.android.caldedex.core.internal;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ImpressionDurationUpdateStatement extends SharedSQLiteStatement {
    /**
     * Creates an SQLite prepared statement with the given RoomDatabase.
     *
     * @param database The database to create the statement in.
     */
    public ImpressionDurationUpdateStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    @NonNull
    public final String createQuery() {
        // Binds the new duration first, then the impression id. It overwrites the duration instead
        // of adding to it.
        return "UPDATE impressions SET duration = ? WHERE id = ?";
    }
}
