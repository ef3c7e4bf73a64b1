/*
 * Room row for one purchase in the purchases table, keyed by a string id. The date column is
 * indexed, while the USD amount, SKU and name may be null.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "purchases")
internal data class PurchaseEntity(
    @PrimaryKey @ColumnInfo(name = "id") val id: String,
    @ColumnInfo(name = "session_id") val sessionId: String,
    @ColumnInfo(name = "date", index = true) val date: Long,
    @ColumnInfo(name = "amount") val amount: Double,
    @ColumnInfo(name = "currency") val currency: String,
    @ColumnInfo(name = "amount_usd") val usdAmount: Double?,
    @ColumnInfo(name = "sku") val sku: String?,
    @ColumnInfo(name = "name") val name: String?,
)
