/*
 * Room queries over stats_entry, where bidSeq is the session counter and requestTs the request
 * time. The read queries alias bid as ecpm and bidSeq as sessionCounter so that the rows fill
 * WaterfallNetworkEntity. The two delete queries trim stats_entry and impression by age and by row
 * count.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/** The local store's queries over the stored waterfall results and impressions. */
@Dao
internal interface WaterfallResultDao {
    @Insert
    suspend fun addResult(result: StatsEntry)

    /**
     * Reads the rows of a placement from sessions timestamp - entries up to timestamp - 1. For
     * example, timestamp 10 and entries 3 give sessions 7, 8 and 9: the newest session comes
     * first, and within a session the oldest request comes first.
     */
    @Query("SELECT network, bid AS ecpm, bidSeq AS sessionCounter FROM stats_entry WHERE placementId = :id AND bidSeq < :timestamp AND bidSeq >= :timestamp - :entries ORDER BY bidSeq DESC, requestTs ASC")
    suspend fun getResultsPreviousSessions(id: String, timestamp: Long, entries: Int): List<WaterfallNetworkEntity>

    @Query("SELECT MAX(bidSeq) FROM stats_entry")
    suspend fun getLastSessionCount(): Long?

    @Query("SELECT network, bid AS ecpm, bidSeq AS sessionCounter FROM stats_entry WHERE placementId = :id ORDER BY requestTs DESC LIMIT :entries")
    suspend fun getLastResults(id: String, entries: Int): List<WaterfallNetworkEntity>

    @Query("SELECT COUNT(*) FROM stats_entry WHERE bidSeq = :timestamp AND placementId = :id")
    suspend fun getLifecycleCount(timestamp: Long, id: String): Long

    @Query("SELECT MAX(requestTs) FROM stats_entry WHERE placementId = :id")
    suspend fun getTimestampLastCall(id: String): Long?

    @Query("SELECT network, bid AS ecpm, bidSeq AS sessionCounter FROM stats_entry WHERE placementId = :id AND bidSeq = :timestamp ORDER BY requestTs DESC LIMIT :entries")
    suspend fun getResultsCurrentSessions(id: String, timestamp: Long, entries: Int): List<WaterfallNetworkEntity>

    /**
     * entries is compared with requestTs, so it is a lower time bound: the placement's bids from
     * that time on, the oldest first.
     */
    @Query("SELECT bid FROM stats_entry WHERE placementId = :id AND requestTs >= :entries ORDER BY requestTs ASC")
    suspend fun getEcpmsById(id: String, entries: Long): List<Float>

    @Query("DELETE FROM impression WHERE timestamp < :timeOut OR id NOT IN (SELECT id FROM impression ORDER BY timestamp DESC LIMIT :limit)")
    suspend fun deleteOutdatedImpression(limit: Int, timeOut: Long)

    /**
     * Deletes a row if it is older than timeOut or is not among the newest limit rows. For
     * example, limit 100 keeps at most the 100 newest rows.
     */
    @Query("DELETE FROM stats_entry WHERE requestTs < :timeOut OR id NOT IN (SELECT id FROM stats_entry ORDER BY requestTs DESC LIMIT :limit)")
    suspend fun deleteOutdatedResults(limit: Int, timeOut: Long)
}
