/*
 * Room shared statement that records one rewarded close for a session by adding 1 to rew_closes
 * and the bound duration to sum_rew_duration.
 */
package com.weldedor.android.caldedex.core.internal;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class RewardedCloseUpdateStatement extends SharedSQLiteStatement {
    public RewardedCloseUpdateStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.SharedSQLiteStatement
    @NonNull
    public final String createQuery() {
        // Bind index 1 is the duration to add and index 2 the session_id; a session id with no
        // matching row updates nothing and raises no error.
        return "\n        UPDATE segmentation_session_stats\n        SET rew_closes = rew_closes + 1,\n            sum_rew_duration = sum_rew_duration + ?\n        WHERE session_id = ?\n        ";
    }
}
