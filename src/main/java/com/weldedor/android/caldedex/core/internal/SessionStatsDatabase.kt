/*
 * Keeps per-session segmentation stats in a single Room table keyed by session id, with counters
 * per ad type for impressions, eCPM sums, closes and close durations. SessionStatsDatabase inserts
 * one row when a session starts, then updates its durations and counters in place, and reads rows
 * back as entities or as report entries for recent sessions. TABLE and COUNTERS are shared by the
 * schema, the insert and the reads, so they stay in step. A session's row must be saved first,
 * because each UPDATE matches on session_id and changes nothing when no row exists.
 */
package com.weldedor.android.caldedex.core.internal

import android.database.Cursor
import androidx.room.Database
import androidx.room.DatabaseConfiguration
import androidx.room.EntityInsertionAdapter
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import com.drabenex.caldedex.core.domain.segmentation.stats.repository.room.SessionStatsReportEntity
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The Room database of the segmentation sessions' table. */
@Database(entities = [SessionStatsEntity::class], version = 1, exportSchema = false)
internal abstract class SegmentationDatabase : RoomDatabase()

/** What Room's compiler would generate for [SegmentationDatabase]; Room.databaseBuilder finds it by this name. */
@Suppress("ClassName")
internal class SegmentationDatabase_Impl : SegmentationDatabase() {
    /**
     * Columns whose name contains "ecpm" become REAL and the rest INTEGER, so sum_ban_ecpm is REAL
     * and ban_imps is INTEGER; the index on started_at serves the date-range and ordering queries.
     */
    override fun createOpenHelper(config: DatabaseConfiguration) = schemaOpenHelper(
        config, ::internalInitInvalidationTracker,
        "CREATE TABLE IF NOT EXISTS `$TABLE` (`session_id` TEXT NOT NULL, `started_at` INTEGER NOT NULL, `active_duration` INTEGER NOT NULL, `total_duration` INTEGER NOT NULL, ${COUNTERS.joinToString { "`$it` ${if (it.contains("ecpm")) "REAL" else "INTEGER"} NOT NULL" }}, PRIMARY KEY(`session_id`))",
        "CREATE INDEX IF NOT EXISTS `index_${TABLE}_started_at` ON `$TABLE` (`started_at`)",
    )

    override fun createInvalidationTracker() = InvalidationTracker(this, TABLE)

    override fun clearAllTables() {
        // Deletes rows only, so the table and its index remain.
        openHelper.writableDatabase.execSQL("DELETE FROM `$TABLE`")
    }
}

/**
 * The Room implementation of [SessionStatsStore] over its generated pieces (the update statements
 * of the closes and of the app-open and native impressions) and the ones written here; each suspend
 * call runs off the main thread.
 */
internal class SessionStatsDatabase(@JvmField val db: RoomDatabase) : SessionStatsStore {
    @JvmField
    val insertionAdapter = object : EntityInsertionAdapter<SessionStatsEntity>(db) {
        // INSERT OR IGNORE means a second save with an existing session_id is dropped and the
        // first row is kept; there are 4 + 16 = 20 placeholders.
        override fun createQuery() =
            "INSERT OR IGNORE INTO `$TABLE` (`session_id`,`started_at`,`active_duration`,`total_duration`,${COUNTERS.joinToString { "`$it`" }}) VALUES (${List(4 + COUNTERS.size) { "?" }.joinToString(",")})"

        override fun bind(statement: SupportSQLiteStatement, entity: SessionStatsEntity) = with(entity) {
            // The 20 values are bound in the same order as the column list: the four session
            // fields, then the counters in COUNTERS order.
            statement.bindAll(arrayOf(
                sessionId, startedAt, activeDuration, totalDuration, banImps, sumBanEcpm, ittImps, sumIttEcpm, ittCloses,
                sumIttDuration, rewImps, sumRewEcpm, rewCloses, sumRewDuration, apoImps, sumApoEcpm, apoCloses,
                sumApoDuration, natImps, sumNatEcpm,
            ))
        }
    }

    private val durations = db.statement("UPDATE $TABLE SET active_duration = ?, total_duration = ? WHERE session_id = ?")
    /**
     * Banner, interstitial and rewarded use the statement built below, while app-open and native
     * use their own statements.
     */
    private val impressions = mapOf(
        AdType.BANNER to impressionStatement("ban"),
        AdType.INTERSTITIAL to impressionStatement("itt"),
        AdType.REWARDED to impressionStatement("rew"),
        AdType.APP_OPEN to UpdateSessionAdStatsStatement(db),
        AdType.NATIVE to SegmentationSessionStatsUpdateStatement(db),
    )
    private val closes = mapOf(
        AdType.INTERSTITIAL to SessionIttUpdateStatement(db),
        AdType.REWARDED to RewardedCloseUpdateStatement(db),
        AdType.APP_OPEN to ApoCloseUpdateStatement(db),
    )

    override suspend fun saveSession(session: SessionStatsEntity) {
        withContext(Dispatchers.IO) { TransactionalInsertTask(this@SessionStatsDatabase, session).call() }
    }

    /**
     * Not suspending and with no dispatcher switch, so it runs on the caller's thread;
     * lastPausedTime is written to active_duration and totalPausedTime to total_duration.
     */
    override fun updateSession(sessionId: String, lastPausedTime: Long, totalPausedTime: Long) =
        db.execute(durations, lastPausedTime, totalPausedTime, sessionId)

    /**
     * Each setter passes its value to the impression statement of its type; for banner, that adds
     * one to ban_imps and the value to sum_ban_ecpm.
     */
    override suspend fun setBannerFloorPrice(sessionId: String, value: Float) = impression(AdType.BANNER, sessionId, value)
    override suspend fun setInterstitialFloorPrice(sessionId: String, value: Float) = impression(AdType.INTERSTITIAL, sessionId, value)
    override suspend fun setAppOpenFloorPrice(sessionId: String, value: Float) = impression(AdType.APP_OPEN, sessionId, value)
    override suspend fun setRewardedFloorPrice(sessionId: String, value: Float) = impression(AdType.REWARDED, sessionId, value)
    override suspend fun setNativeFloorPrice(sessionId: String, value: Float) = impression(AdType.NATIVE, sessionId, value)
    /**
     * These setters go to the close statements, which exist only for interstitial, app-open and
     * rewarded.
     */
    override suspend fun setInterstitialTimeout(sessionId: String, value: Long) = close(AdType.INTERSTITIAL, sessionId, value)
    override suspend fun setAppOpenTimeout(sessionId: String, value: Long) = close(AdType.APP_OPEN, sessionId, value)
    override suspend fun setRewardedTimeout(sessionId: String, value: Long) = close(AdType.REWARDED, sessionId, value)

    /**
     * BETWEEN includes both ends, so a session starting exactly at from or at to is returned.
     */
    override suspend fun loadStatsForDate(from: Long, to: Long) =
        db.select("SELECT * FROM $TABLE WHERE started_at BETWEEN ? AND ?", from, to) { it.toEntity() }

    override suspend fun loadSessionStats(sessionId: String) =
        db.select("SELECT * FROM $TABLE WHERE session_id = ?", sessionId) { it.toEntity() }

    override suspend fun loadLifetimeStats() = db.select("SELECT * FROM $TABLE") { it.toEntity() }

    /** Each session's count is the number of sessions up to it; its first eCPMs are its mean eCPM per ad type shown. */
    override suspend fun getLastSessionIds(sessionId: String, amount: Int) = db.select(
        "SELECT *, (SELECT COUNT(*) FROM $TABLE s WHERE s.started_at <= $TABLE.started_at) AS session_count " +
            "FROM $TABLE WHERE session_id != ? ORDER BY started_at DESC LIMIT ?",
        sessionId, amount,
    ) { cursor ->
        val session = cursor.toEntity()
        // The mean eCPM is the sum divided by the count, for example 6.0 / 4 = 1.5; a type with no
        // impressions gives 0.0 / 0 = NaN, which the filter drops.
        val ecpms = with(session) {
            mapOf(
                AdType.BANNER to sumBanEcpm / banImps, AdType.INTERSTITIAL to sumIttEcpm / ittImps,
                AdType.REWARDED to sumRewEcpm / rewImps, AdType.APP_OPEN to sumApoEcpm / apoImps, AdType.NATIVE to sumNatEcpm / natImps,
            ).filterValues { !it.isNaN() }.mapValues { it.value.toFloat() }
        }
        // The count comes from the subquery and includes the session itself: for sessions started
        // at 10, 20 and 30, the one at 20 gets 2. The eCPM map becomes null when no type keeps a
        // mean.
        SessionStatsReportEntity(
            session.sessionId, session.totalDuration.milliseconds, session.activeDuration.milliseconds,
            cursor.getInt(cursor.getColumnIndexOrThrow("session_count")), ecpms.ifEmpty { null }, null,
        )
    }

    /**
     * getValue throws for a type with no statement; every caller here passes a type that the map
     * holds.
     */
    private suspend fun impression(type: AdType, sessionId: String, ecpm: Float) =
        withContext(Dispatchers.IO) { db.execute(impressions.getValue(type), ecpm, sessionId) }

    private suspend fun close(type: AdType, sessionId: String, duration: Long) =
        withContext(Dispatchers.IO) { db.execute(closes.getValue(type), duration, sessionId) }

    /** Counts one more impression of the ad type (its column prefix) and adds its eCPM, as the generated statements do. */
    private fun impressionStatement(prefix: String) =
        db.statement("UPDATE $TABLE SET ${prefix}_imps = ${prefix}_imps + 1, sum_${prefix}_ecpm = sum_${prefix}_ecpm + ? WHERE session_id = ?")

    private companion object {
        // Columns are read by name, so the extra session_count column of the report query is
        // ignored, and a missing column throws IllegalArgumentException.
        fun Cursor.toEntity(): SessionStatsEntity {
            fun long(column: String) = getLong(getColumnIndexOrThrow(column))
            fun int(column: String) = getInt(getColumnIndexOrThrow(column))
            fun double(column: String) = getDouble(getColumnIndexOrThrow(column))
            return SessionStatsEntity(
                getString(getColumnIndexOrThrow("session_id")), long("started_at"), long("active_duration"), long("total_duration"),
                int("ban_imps"), double("sum_ban_ecpm"), int("itt_imps"), double("sum_itt_ecpm"), int("itt_closes"),
                long("sum_itt_duration"), int("rew_imps"), double("sum_rew_ecpm"), int("rew_closes"), long("sum_rew_duration"),
                int("apo_imps"), double("sum_apo_ecpm"), int("apo_closes"), long("sum_apo_duration"), int("nat_imps"),
                double("sum_nat_ecpm"),
            )
        }
    }
}

/** The table, and its counter columns as the generated statements name them. */
private const val TABLE = "segmentation_session_stats"
/**
 * The order here sets the column order of the CREATE and INSERT statements and must match the
 * order of the insert's bound values.
 */
private val COUNTERS = listOf(
    "ban_imps", "sum_ban_ecpm", "itt_imps", "sum_itt_ecpm", "itt_closes", "sum_itt_duration", "rew_imps", "sum_rew_ecpm",
    "rew_closes", "sum_rew_duration", "apo_imps", "sum_apo_ecpm", "apo_closes", "sum_apo_duration", "nat_imps", "sum_nat_ecpm",
)
