/*
 * Callable that inserts one PurchaseEntity through the holder's purchase adapter inside a database
 * transaction and returns the new row id as a Long.
 */
package com.weldedor.android.caldedex.core.internal;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;

public final class InsertPurchaseCallable implements Callable {
    public final RoomDatabaseHolder dao;
    public final PurchaseEntity purchase;

    public InsertPurchaseCallable(RoomDatabaseHolder roomDatabaseHolder, PurchaseEntity purchaseEntity) {
        this.dao = roomDatabaseHolder;
        this.purchase = purchaseEntity;
    }

    @Override // java.util.concurrent.Callable
    @NonNull
    public final Object call() {
        Long l;
        RoomDatabaseHolder holder = this.dao;
        RoomDatabaseHolder transactionHolder = this.dao;
        // endTransaction runs in finally, so an insert that throws rolls back rather than leaving
        // the transaction open, and the exception still propagates to the caller.
        holder.db.beginTransaction();
        try {
            l = Long.valueOf(transactionHolder.purchaseAdapter.insertAndReturnId(this.purchase));
            transactionHolder.db.setTransactionSuccessful();
        } finally {
            transactionHolder.db.endTransaction();
        }
        return l;
    }
}
