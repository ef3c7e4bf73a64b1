/*
 * Shared Room statement that adds one native impression and an eCPM amount to a session's stats
 * row.
 */
package com.weldedor.android.caldedex.core.internal;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SegmentationSessionStatsUpdateStatement extends SharedSQLiteStatement {
    public SegmentationSessionStatsUpdateStatement(final RoomDatabase database) {
        super(database);
    }

    @Override
    @NonNull
    public final String createQuery() {
        // The first placeholder is the eCPM to add, and the second is the session id. If no row
        // has that id, nothing changes.
        final String _query = "\n"
                + "        UPDATE segmentation_session_stats\n"
                + "        SET nat_imps = nat_imps + 1,\n"
                + "            sum_nat_ecpm = sum_nat_ecpm + ?\n"
                + "        WHERE session_id = ?\n"
                + "        ";
        return _query;
    }
}
