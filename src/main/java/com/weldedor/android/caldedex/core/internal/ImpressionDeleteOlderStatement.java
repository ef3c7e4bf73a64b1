/*
 * Room statement that deletes every impressions row whose date is strictly less than the bound
 * value.
 */
package com.weldedor.android.caldedex.core.internal;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ImpressionDeleteOlderStatement extends SharedSQLiteStatement {
    public ImpressionDeleteOlderStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.SharedSQLiteStatement
    @NonNull
    public final String createQuery() {
        // Because the comparison is strict, rows dated exactly at the cutoff are kept.
        return "DELETE FROM impressions WHERE date < ?";
    }
}
