/*
 * Room maps query columns onto these fields by name; the timestamp column's name is the same as
 * its property.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.room.ColumnInfo

internal data class WaterfallNetwork(
    @ColumnInfo(name = "ecpm") val ecpm: Float,
    @ColumnInfo(name = "network") val network: String,
    @ColumnInfo(name = "session_counter") val sessionCounter: Long,
    @ColumnInfo val timestamp: Long
)
