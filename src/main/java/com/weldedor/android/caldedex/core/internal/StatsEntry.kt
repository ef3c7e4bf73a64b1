package com.weldedor.android.caldedex.core.internal

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One waterfall result as the local store keeps it; bidSeq is the session counter it came in. */
@Entity(tableName = "stats_entry")
internal data class StatsEntry(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val placementId: String,
    val adType: String,
    val network: String,
    val bidSeq: Long,
    val bid: Float,
    val latency: Long,
    val requestTs: Long,
)
