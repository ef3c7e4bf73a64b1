package com.weldedor.android.caldedex.core.internal;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SessionIttUpdateStatement extends SharedSQLiteStatement {
    /**
     * Creates an SQLite prepared statement with the given RoomDatabase.
     *
     * @param database The database to create the statement in.
     */
    public SessionIttUpdateStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    @NonNull
    public final String createQuery() {
        // Binds two parameters in order: first the duration added to sum_itt_duration, then the
        // session id. A session with no row is left unchanged.
        return "\n        UPDATE segmentation_session_stats\n        SET itt_closes = itt_closes + 1,\n            sum_itt_duration = sum_itt_duration + ?\n        WHERE session_id = ?\n        ";
    }
}
