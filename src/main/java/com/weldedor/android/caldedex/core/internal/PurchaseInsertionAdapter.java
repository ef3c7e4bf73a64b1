/*
 * Room insertion adapter that binds a PurchaseEntity's eight fields to an INSERT OR IGNORE into
 * purchases, in column order. Fields that are always present go through bindString, bindLong or
 * bindDouble, while usdAmount, sku and name bind NULL when absent.
 */
package com.weldedor.android.caldedex.core.internal;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PurchaseInsertionAdapter extends EntityInsertionAdapter {
    public PurchaseInsertionAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(@NonNull SupportSQLiteStatement supportSQLiteStatement, @NonNull Object obj) {
        // The cast expects a PurchaseEntity; any other object throws ClassCastException.
        PurchaseEntity purchaseEntity = (PurchaseEntity) obj;
        // Indexes are 1-based and must match the column order in createQuery; changing one side
        // alone puts values into the wrong columns.
        supportSQLiteStatement.bindString(1, purchaseEntity.getId());
        supportSQLiteStatement.bindString(2, purchaseEntity.getSessionId());
        supportSQLiteStatement.bindLong(3, purchaseEntity.getDate());
        supportSQLiteStatement.bindDouble(4, purchaseEntity.getAmount());
        supportSQLiteStatement.bindString(5, purchaseEntity.getCurrency());
        Double usdAmount = purchaseEntity.getUsdAmount();
        // Nullable columns need an explicit bindNull, because unboxing a null Double for
        // bindDouble would throw.
        if (usdAmount == null) {
            supportSQLiteStatement.bindNull(6);
        } else {
            supportSQLiteStatement.bindDouble(6, usdAmount.doubleValue());
        }
        String sku = purchaseEntity.getSku();
        if (sku == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, sku);
        }
        String name = purchaseEntity.getName();
        if (name == null) {
            supportSQLiteStatement.bindNull(8);
        } else {
            supportSQLiteStatement.bindString(8, name);
        }
    }

    @Override // androidx.room.SharedSQLiteStatement
    @NonNull
    public final String createQuery() {
        // With OR IGNORE, a row that breaks a key or uniqueness constraint is skipped instead of
        // making the insert fail.
        return "INSERT OR IGNORE INTO `purchases` (`id`,`session_id`,`date`,`amount`,`currency`,`amount_usd`,`sku`,`name`) VALUES (?,?,?,?,?,?,?,?)";
    }
}
