/*
 * Reusable Room statement that adds 1 to apo_imps and adds a bound value to sum_apo_ecpm on the
 * segmentation_session_stats row for one session.
 */
package com.weldedor.android.caldedex.core.internal;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateSessionAdStatsStatement extends SharedSQLiteStatement {
  public UpdateSessionAdStatsStatement(final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
        // Placeholders bind in order: first the amount added to sum_apo_ecpm, then the session id;
        // an unmatched id updates zero rows.
        return "\n"
                + "        UPDATE segmentation_session_stats\n"
                + "        SET apo_imps = apo_imps + 1,\n"
                + "            sum_apo_ecpm = sum_apo_ecpm + ?\n"
                + "        WHERE session_id = ?\n"
                + "        ";
      }
}
