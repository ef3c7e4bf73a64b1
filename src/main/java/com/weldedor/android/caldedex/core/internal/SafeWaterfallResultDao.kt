/*
 * Forwards each call to the wrapped dao unchanged, catching any Throwable it throws. A failure is
 * logged as a warning, with the stack trace at debug level, and is not passed on. Writes and
 * deletes then simply return, and reads return a fallback of an empty list, null or 0L. Each call
 * is handled on its own, with no shared state.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

/**
 * Implements the same interface as the dao it wraps, so it can be used wherever a
 * WaterfallResultDao is expected.
 */
internal class SafeWaterfallResultDao(private val dao: WaterfallResultDao) : WaterfallResultDao {
    override suspend fun addResult(result: StatsEntry) {
        runCatchingXm {
            dao.addResult(result)
        }
    }

    override suspend fun getResultsPreviousSessions(id: String, timestamp: Long, entries: Int): List<WaterfallNetworkEntity> {
        // A failed query returns an empty list, which looks the same as a query that matched
        // nothing.
        return runCatchingXm(emptyList()) {
            dao.getResultsPreviousSessions(id, timestamp, entries)
        }
    }

    override suspend fun getLastSessionCount(): Long? {
        // A null result can mean the dao found no row or that the call failed.
        return runCatchingXm(null) {
            dao.getLastSessionCount()
        }
    }

    override suspend fun getLastResults(id: String, entries: Int): List<WaterfallNetworkEntity> {
        return runCatchingXm(emptyList()) {
            dao.getLastResults(id, entries)
        }
    }

    override suspend fun getLifecycleCount(timestamp: Long, id: String): Long {
        // A failure reads as a count of zero.
        return runCatchingXm(0L) {
            dao.getLifecycleCount(timestamp, id)
        }
    }

    override suspend fun getTimestampLastCall(id: String): Long? {
        return runCatchingXm(null) {
            dao.getTimestampLastCall(id)
        }
    }

    override suspend fun getResultsCurrentSessions(id: String, timestamp: Long, entries: Int): List<WaterfallNetworkEntity> {
        return runCatchingXm(emptyList()) {
            dao.getResultsCurrentSessions(id, timestamp, entries)
        }
    }

    override suspend fun getEcpmsById(id: String, entries: Long): List<Float> {
        return runCatchingXm(emptyList()) {
            dao.getEcpmsById(id, entries)
        }
    }

    override suspend fun deleteOutdatedImpression(limit: Int, timeOut: Long) {
        // The delete is best effort: if it fails, the rows stay and the caller carries on.
        runCatchingXm {
            dao.deleteOutdatedImpression(limit, timeOut)
        }
    }

    override suspend fun deleteOutdatedResults(limit: Int, timeOut: Long) {
        runCatchingXm {
            dao.deleteOutdatedResults(limit, timeOut)
        }
    }
}

// Runs a call without a result; any failure is logged instead of propagated.
private inline fun runCatchingXm(category: Category = Category.Default, block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        // Logs under the given category, which is Category.Default because no wrapper above passes
        // one.
        CaldeDexLogger.warning(category) { "Safe call failed: $e" }
        CaldeDexLogger.debug(category) { e.stackTraceToString() }
    }
}

// Runs a call with a result; on failure it is logged and the given default is returned.
private inline fun <T> runCatchingXm(default: T, block: () -> T): T {
    return try {
        block()
    } catch (e: Throwable) {
        CaldeDexLogger.warning { "Safe call failed: $e" }
        CaldeDexLogger.debug { e.stackTraceToString() }
        // The fallback has the block's type T, so emptyList() here becomes a
        // List<WaterfallNetworkEntity>.
        default
    }
}
