/*
 * Keeps waterfall results and impression times in SQLite behind one shared DAO. Results come in
 * one row per call through an insertion adapter and are pruned by two statements bound with a
 * cutoff time and a row limit. Reads hand SQL, arguments and a row mapper to select. Inserts and
 * pruning move to Dispatchers.IO themselves.
 */
package com.drabenex.caldedex.core.infrastructure.room

import androidx.room.DatabaseConfiguration
import androidx.room.EntityInsertionAdapter
import androidx.room.InvalidationTracker
import androidx.sqlite.db.SupportSQLiteStatement
import com.weldedor.android.caldedex.core.internal.StatsEntry
import com.weldedor.android.caldedex.core.internal.WaterfallNetworkEntity
import com.weldedor.android.caldedex.core.internal.WaterfallResultDao
import com.weldedor.android.caldedex.core.internal.bindAll
import com.weldedor.android.caldedex.core.internal.execute
import com.weldedor.android.caldedex.core.internal.schemaOpenHelper
import com.weldedor.android.caldedex.core.internal.select
import com.weldedor.android.caldedex.core.internal.statement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * What Room's compiler would generate for [CaldeDexDatabase] (tables stats_entry and impression)
 * and its [WaterfallResultDao], with the DAO's queries as its annotations give them, their
 * parameters bound in order; Room.databaseBuilder finds it by this name.
 */
@Suppress("ClassName")
internal class CaldeDexDatabase_Impl : CaldeDexDatabase() {
    /**
     * Created on the first dao() call and reused after that, so the insertion adapter and the two
     * delete statements are built once per database object.
     */
    private val dao by lazy { Dao() }

    override fun dao(): WaterfallResultDao = dao

    /**
     * bidSeq holds the session counter, read back as sessionCounter, and requestTs holds the
     * request time. The DAO's queries filter and sort on these two columns.
     */
    override fun createOpenHelper(config: DatabaseConfiguration) = schemaOpenHelper(
        config, ::internalInitInvalidationTracker,
        "CREATE TABLE IF NOT EXISTS `stats_entry` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `placementId` TEXT NOT NULL, `adType` TEXT NOT NULL, `network` TEXT NOT NULL, `bidSeq` INTEGER NOT NULL, `bid` REAL NOT NULL, `latency` INTEGER NOT NULL, `requestTs` INTEGER NOT NULL)",
        "CREATE TABLE IF NOT EXISTS `impression` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `placementId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)",
    )

    override fun createInvalidationTracker() = InvalidationTracker(this, "stats_entry", "impression")

    /**
     * DELETE leaves SQLite's AUTOINCREMENT counters in place, so rows added afterwards keep
     * getting higher ids.
     */
    override fun clearAllTables() {
        openHelper.writableDatabase.execSQL("DELETE FROM `stats_entry`")
        openHelper.writableDatabase.execSQL("DELETE FROM `impression`")
    }

    private inner class Dao : WaterfallResultDao {
        private val db = this@CaldeDexDatabase_Impl
        private val insert = object : EntityInsertionAdapter<StatsEntry>(db) {
            // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next id: an entry
            // with id 0 in an empty table is stored as id 1. A non-zero id that already exists
            // makes OR ABORT fail the insert.
            override fun createQuery() =
                "INSERT OR ABORT INTO `stats_entry` (`id`,`placementId`,`adType`,`network`,`bidSeq`,`bid`,`latency`,`requestTs`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

            // Values are bound in the column order of the INSERT above, so changing one order
            // without the other puts values in the wrong columns.
            override fun bind(statement: SupportSQLiteStatement, entity: StatsEntry) = with(entity) {
                statement.bindAll(arrayOf(id, placementId, adType, network, bidSeq, bid, latency, requestTs))
            }
        }
        /**
         * The cutoff is bound first and the limit second. With timestamps 10, 20 and 30, cutoff 15
         * and limit 2, the row at 10 is deleted and the rows at 20 and 30 stay.
         */
        private val deleteImpressions = db.statement("DELETE FROM impression WHERE timestamp < ? OR id NOT IN (SELECT id FROM impression ORDER BY timestamp DESC LIMIT ?)")
        private val deleteResults = db.statement("DELETE FROM stats_entry WHERE requestTs < ? OR id NOT IN (SELECT id FROM stats_entry ORDER BY requestTs DESC LIMIT ?)")

        override suspend fun addResult(result: StatsEntry) = withContext(Dispatchers.IO) { insert.insert(result) }

        /**
         * The timestamp argument is compared with bidSeq. With 10 and entries 3 it returns
         * sessions 7 to 9, newest session first and, within a session, oldest request first.
         */
        override suspend fun getResultsPreviousSessions(id: String, timestamp: Long, entries: Int) =
            networks("SELECT network, bid AS ecpm, bidSeq AS sessionCounter FROM stats_entry WHERE placementId = ? AND bidSeq < ? AND bidSeq >= ? - ? ORDER BY bidSeq DESC, requestTs ASC", id, timestamp, timestamp, entries)

        /**
         * Null when the table is empty, because MAX over no rows is NULL.
         */
        override suspend fun getLastSessionCount() = long("SELECT MAX(bidSeq) FROM stats_entry")

        override suspend fun getLastResults(id: String, entries: Int) =
            networks("SELECT network, bid AS ecpm, bidSeq AS sessionCounter FROM stats_entry WHERE placementId = ? ORDER BY requestTs DESC LIMIT ?", id, entries)

        override suspend fun getLifecycleCount(timestamp: Long, id: String) =
            long("SELECT COUNT(*) FROM stats_entry WHERE bidSeq = ? AND placementId = ?", timestamp, id) ?: 0

        override suspend fun getTimestampLastCall(id: String) = long("SELECT MAX(requestTs) FROM stats_entry WHERE placementId = ?", id)

        override suspend fun getResultsCurrentSessions(id: String, timestamp: Long, entries: Int) =
            networks("SELECT network, bid AS ecpm, bidSeq AS sessionCounter FROM stats_entry WHERE placementId = ? AND bidSeq = ? ORDER BY requestTs DESC LIMIT ?", id, timestamp, entries)

        /**
         * The entries argument is a lower bound on requestTs, not a count: it returns every bid
         * from that time on, oldest first.
         */
        override suspend fun getEcpmsById(id: String, entries: Long) =
            db.select("SELECT bid FROM stats_entry WHERE placementId = ? AND requestTs >= ? ORDER BY requestTs ASC", id, entries) { it.getFloat(0) }

        override suspend fun deleteOutdatedImpression(limit: Int, timeOut: Long) =
            withContext(Dispatchers.IO) { db.execute(deleteImpressions, timeOut, limit) }

        override suspend fun deleteOutdatedResults(limit: Int, timeOut: Long) =
            withContext(Dispatchers.IO) { db.execute(deleteResults, timeOut, limit) }

        /**
         * Columns are read by position, so each query must select network, ecpm and sessionCounter
         * in that order.
         */
        private suspend fun networks(sql: String, vararg args: Any) =
            db.select(sql, *args) { WaterfallNetworkEntity(it.getString(0), it.getFloat(1), it.getLong(2)) }

        /** The first column of the first row; null when it is NULL. */
        private suspend fun long(sql: String, vararg args: Any) =
            db.select(sql, *args) { if (it.isNull(0)) null else it.getLong(0) }.firstOrNull()
    }
}
