/*
 * Room statement that deletes the oldest impressions of one ad type, up to a bound count, choosing
 * their ids with a subquery ordered by date ascending.
 */
package com.weldedor.android.caldedex.core.internal;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class OldestImpressionsDeleteStatement extends SharedSQLiteStatement {
    public OldestImpressionsDeleteStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.SharedSQLiteStatement
    @NonNull
    public final String createQuery() {
        // Bind 1 is ad_type and bind 2 the count; in SQLite a negative LIMIT means no limit, so
        // every row of that type would go.
        return "DELETE FROM impressions WHERE id IN (SELECT id FROM impressions WHERE ad_type = ? ORDER BY date ASC LIMIT ?)";
    }
}
