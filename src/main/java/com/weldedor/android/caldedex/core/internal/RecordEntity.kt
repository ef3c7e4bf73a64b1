package com.weldedor.android.caldedex.core.internal

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One impression the local store keeps, trimmed with the results. */
@Entity(tableName = "impression")
internal data class RecordEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val placementId: String,
    val timestamp: Long,
)
