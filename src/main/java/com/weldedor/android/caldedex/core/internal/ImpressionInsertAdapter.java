/*
 * Room insertion adapter for ImpressionEntity rows in the impressions table: createQuery supplies
 * an eight-placeholder INSERT, and bind fills placeholders 1 to 8 from the entity's getters in the
 * same column order.
 */
package com.weldedor.android.caldedex.core.internal;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drabenex.caldedex.core.domain.segmentation.impressions.repository.room.ImpressionEntity;

public final class ImpressionInsertAdapter extends EntityInsertionAdapter<ImpressionEntity> {
  public ImpressionInsertAdapter(final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
        // OR ABORT makes a row that breaks a constraint fail the insert rather than replace or
        // skip it.
        return "INSERT OR ABORT INTO `impressions` (`id`,`session_id`,`date`,`placement_id`,`ad_type`,`ecpm`,`ad_space`,`duration`) VALUES (?,?,?,?,?,?,?,?)";
      }

  @Override
  public void bind(@NonNull final SupportSQLiteStatement statement,
      @NonNull final ImpressionEntity entity) {
    statement.bindString(1, entity.getId());
    statement.bindString(2, entity.getSessionId());
    statement.bindLong(3, entity.getDate());
    statement.bindString(4, entity.getPlacementId());
    statement.bindString(5, entity.getAdType());
    statement.bindDouble(6, entity.getEcpm());
    // Ad space and duration are the two nullable columns, so each binds SQL NULL when absent; the
    // other six bind directly.
    if (entity.getAppAdSpace() == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, entity.getAppAdSpace());
    }
    if (entity.getDuration() == null) {
      statement.bindNull(8);
    } else {
      statement.bindLong(8, entity.getDuration());
    }
  }
}
