/*
 * Room statement that sets amount_usd on the one purchase row with the given id.
 */
package com.weldedor.android.caldedex.core.internal;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class PurchaseAmountUsdUpdateStatement extends SharedSQLiteStatement {
    public PurchaseAmountUsdUpdateStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.SharedSQLiteStatement
    @NonNull
    public final String createQuery() {
        // Bind 1 is the USD amount and bind 2 the id string; an unknown id updates no rows.
        return "\n        UPDATE purchases\n        SET amount_usd = ?\n        WHERE id = ?\n        ";
    }
}
