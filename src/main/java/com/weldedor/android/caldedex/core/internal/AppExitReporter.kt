/*
 * Finds the latest recorded exit of this app's process through ActivityManager and remembers it
 * for the life of the instance. On the first call, findLastExit calls readExitReasons, which maps
 * each platform record with toExitInfo and keeps only the requested reasons when a set is given.
 * If nothing is left, it substitutes a single EMPTY placeholder. The entry with the newest
 * timestamp is then stored in cacheState, and every later call returns it unchanged, whatever set
 * is passed.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

/**
 * Requires API 30, where getHistoricalProcessExitReasons is available.
 */
@RequiresApi(Build.VERSION_CODES.R)
class AppExitReporter(private val application: Application) : ExitReasonProvider {

    /**
     * Cached wraps a nullable value, so a null result is remembered too and is kept distinct from
     * never having looked.
     */
    private sealed class CacheState {
        data object NotCached : CacheState()
        data class Cached(val exitInfo: CaldeDexApplicationExitInfo?) : CacheState()
    }

    private val logTag = Category("APP-EXIT-REPORTER")

    override fun findLastExit(
        reasonsToLookFor: Set<ExitReason>?
    ): CaldeDexApplicationExitInfo? {
        return when (val state = cacheState) {
            is CacheState.Cached -> state.exitInfo.also {
                CaldeDexLogger.debug(logTag) { cachedExitMessage(state) }
            }

            is CacheState.NotCached -> {
                val applicationExits = readExitReasons(reasonsToLookFor)
                CaldeDexLogger.debug(logTag) { exitCountMessage(applicationExits) }

                // A failed read gives an empty list, so maxByOrNull returns null, and that null is
                // cached like any other result.
                applicationExits.maxByOrNull { it.timestamp }.also {
                    cacheState = CacheState.Cached(it)
                    CaldeDexLogger.debug(logTag) { selectedExitMessage(it) }
                }
            }
        }
    }

    private fun readExitReasons(
        reasonsToLookFor: Set<ExitReason>?
    ): List<CaldeDexApplicationExitInfo> {
        val manager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return try {
            // A pid of 0 and a maximum count of 0 ask for every recorded exit of this package, not
            // for one process or a capped number.
            manager.getHistoricalProcessExitReasons(
                application.packageName,
                0,
                0
            ).map { it.toExitInfo() }
                .let { list ->
                    (!reasonsToLookFor.isNullOrEmpty()).let { shouldFilter ->
                        // When nothing matches, a single placeholder entry is returned
                        if (shouldFilter) {
                            // orEmpty only satisfies the nullable type here, since shouldFilter
                            // already guarantees the set is non-empty.
                            list
                                .filter { it.reason in reasonsToLookFor.orEmpty() }
                                .takeIf { it.isNotEmpty() }
                                ?: listOf(CaldeDexApplicationExitInfo(ExitReason.EMPTY, 0L, null, ExitImportance.UNKNOWN, 0, null))

                        } else {
                            list.takeIf { it.isNotEmpty() }
                                ?: listOf(CaldeDexApplicationExitInfo(ExitReason.EMPTY, 0L, null, ExitImportance.UNKNOWN, 0, null))
                        }
                    }
                }
        } catch (exception: SecurityException) {
            // SecurityException is caught on its own so its log line also carries the localized
            // message; both catch paths return an empty list.
            CaldeDexLogger.warning(logTag) { securityErrorMessage(exception) }
            emptyList()
        } catch (exception: Exception) {
            CaldeDexLogger.warning(logTag) { exceptionMessage(exception) }
            emptyList()
        }
    }

    companion object {
        private fun cachedExitMessage(state: CacheState.Cached) =
            "Returning cached exit info: ${state.exitInfo}"

        private fun exitCountMessage(applicationExits: List<CaldeDexApplicationExitInfo>) =
            "Found ${applicationExits.size} application exits"

        private fun selectedExitMessage(it: CaldeDexApplicationExitInfo?) =
            "Selected exit: $it"

        private fun securityErrorMessage(exception: SecurityException) =
            "Unable to read historical process exit reasons: ${exception.message} / ${exception.localizedMessage}"

        private fun exceptionMessage(exception: Exception) =
            "Unexpected error reading historical process exit reasons: ${exception.message}"
    }

    /**
     * Never reset once Cached, so one instance reports a single exit for its whole lifetime.
     */
    private var cacheState: CacheState = CacheState.NotCached
}
