/*
 * Builds a map of ad stats for one key from in-memory samples, the optional local store and three
 * helper lookups. Each entry is added only when its source has data, except session_id, which is
 * always set. Local store errors are logged and skipped, so one failing read leaves the rest of
 * the map intact.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import java.util.Locale
import kotlinx.coroutines.withContext

internal class GetAdStatsContinuation(
    private val repository: StatsRepositoryDefault,
    private val key: String,
) {
    suspend operator fun invoke(): Map<String, Any> {
        val adStats = mutableMapOf<String, Any>()

        // Last CPM and impression count
        val floats = repository.storage.floatSamples[key]?.toList() ?: emptyList()
        adStats.putAll(
            if (floats.isEmpty()) {
                emptyMap()
            } else {
                mapOf(
                    "cpm_last" to floats.last(),
                    "impression_count" to floats.size,
                )
            },
        )

        // Get other metrics
        repository.localStore?.let { localStore ->
            runCatching {
                localStore.getCached(key)?.let {
                    // Cached entries are merged after the sample entries, so a cached key of the
                    // same name overrides them.
                    adStats.putAll(it)
                }
            }.onFailure { e ->
                CaldeDexLogger.warning(Category.Default) { e.toString() }
                CaldeDexLogger.debug(Category.Default) { e.stackTraceToString() }
            }
        }

        // Average round trip latency
        repository.storage.longSamples[key]?.let { latencies ->
            latencies.takeIf { it.isNotEmpty() }?.average()?.toLong()?.let { latency ->
                adStats["ROUND_TRIP_LATENCY".lowercase(Locale.US)] = latency
            }
        }

        // Each helper runs in the repository scope's context; a null result leaves its key out.
        withContext(repository.scope.coroutineContext) {
            GetSessionCpms(repository, key).invoke()
        }?.let { sessionCpms ->
            adStats["session_cpms"] = sessionCpms
        }

        withContext(repository.scope.coroutineContext) {
            PreviousSessionCpmsCall(repository, key).invoke()
        }?.let { previousSessionCpms ->
            adStats["previous_session_cpms"] = previousSessionCpms
        }

        withContext(repository.scope.coroutineContext) {
            GetLastFourCpmsAction(repository, key).invoke(this)
        }?.let { lastFourCpms ->
            adStats["last_four_cpms"] = lastFourCpms
        }

        repository.localStore?.let { localStore ->
            runCatching {
                localStore.getAgeMillis(key)?.let { timeSinceCachedValue ->
                    adStats["time_since_last_ad"] = timeSinceCachedValue
                }
            }.onFailure { e ->
                CaldeDexLogger.warning(Category.Default) { e.toString() }
                CaldeDexLogger.debug(Category.Default) { e.stackTraceToString() }
            }
        }

        // request_count is the current value of the key's counter, present only if a counter
        // exists.
        repository
            .storage
            .counters[key]
            ?.get()
            ?.let { requests ->
                adStats["request_count"] = requests
            }

        // An absent metadata name gives an empty session_id rather than no entry.
        adStats["SESSION_ID".lowercase(Locale.US)] = repository.storage.host.metadata.name.orEmpty()

        return adStats
    }
}
