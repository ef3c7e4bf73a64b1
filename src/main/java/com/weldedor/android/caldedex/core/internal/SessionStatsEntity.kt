/*
 * Room row holding per-session ad statistics in segmentation_session_stats, keyed by session_id so
 * each session has one row; started_at is indexed.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "segmentation_session_stats")
data class SessionStatsEntity(
    @PrimaryKey
    @ColumnInfo(name = "session_id")
    val sessionId: String,
    @ColumnInfo(name = "started_at", index = true)
    val startedAt: Long,
    @ColumnInfo(name = "active_duration")
    val activeDuration: Long,

    @ColumnInfo(name = "total_duration")
    val totalDuration: Long,

    // impressions + ads eCPM
    val banImps: Int = 0,
    val sumBanEcpm: Double = 0.0,

    val ittImps: Int = 0,
    val sumIttEcpm: Double = 0.0,

    // closes + duration
    val ittCloses: Int = 0,
    val sumIttDuration: Long = 0,

    val rewImps: Int = 0,
    val sumRewEcpm: Double = 0.0,
    val rewCloses: Int = 0,
    val sumRewDuration: Long = 0,

    val apoImps: Int = 0,
    val sumApoEcpm: Double = 0.0,
    val apoCloses: Int = 0,
    val sumApoDuration: Long = 0,

    val natImps: Int = 0,
    val sumNatEcpm: Double = 0.0,
)
