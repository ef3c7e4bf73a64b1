/*
 * Keeps per-install ad statistics in a preferences DataStore and builds GlobalStats snapshots from
 * them. start() must run before the other calls. It registers for session changes, loads the
 * install time (writing the current time on first run), the last activity time, the first eCPM per
 * ad type and, when the toggle is on, the last-viewed times, then bumps the session count.
 * recordFcpm and recordAdViewed update in-memory maps and write through to the store, while
 * createStats reads the in-memory fields plus the clock.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal class GlobalStatService(
    clock: SystemTimeProvider,
    private val dataStore: SafeDataStore,
    private val sessionObserver: CacheRegistry,
    dispatchers: CoroutineDispatchers
) : GlobalStatsProvider, AdStatsRecorder, Refreshable {
    internal val clock: Clock2
    /**
     * SupervisorJob keeps one failed background write from cancelling the scope, so later launches
     * still run.
     */
    private val scope: CoroutineScope = CoroutineScope((SupervisorJob()) + dispatchers.main)
    private var installTime: Duration = Duration.ZERO
    private var lastActivityTime: Duration? = null
    internal var sessionCount: Int = 0
    /**
     * Stays null until loadFcpms runs; while null, recordFcpm neither stores nor writes anything.
     */
    private var fcpms: ConcurrentHashMap<AdType, Float>? = null
    /**
     * Null when the toggle is off or before loading.
     */
    private var lastViewedTimes: ConcurrentHashMap<AdType, Duration>? = null

    init {
        this.clock = clock
    }

    suspend fun start() {
        sessionObserver.registerObserver(this)
        loadInstallTime()
        loadLastActivityTime()
        loadFcpms()
        loadLastViewedTimes()
        incrementSessionCount()
    }

    private suspend fun loadFcpms() {
        val fcpms = ConcurrentHashMap<AdType, Float>()
        val preferences = dataStore.data.firstOrNull()
        if (preferences != null) {
            AdType.entries.forEach { adType ->
                val key = floatPreferencesKey(getFcpmKey(adType))
                preferences[key]?.let { ecpm ->
                    fcpms[adType] = ecpm
                }
            }
        }
        this.fcpms = fcpms
    }

    private suspend fun loadInstallTime() {
        val savedInstallTime = readTimePreference(installTimeKey)
        if (savedInstallTime != null) {
            this.installTime = savedInstallTime
            return
        }

        // On first run the current time in milliseconds is written and read back in the same edit,
        // e.g. 1_000 becomes installTime = 1000 ms.
        dataStore.edit { preferences ->
            preferences[installTimeKey] = clock.now()
            installTime = preferences[installTimeKey]!!.milliseconds
        }
    }

    private suspend fun loadLastActivityTime() {
        readTimePreference(lastActivityTimeKey)?.let { time ->
            lastActivityTime = time
        }
    }

    private suspend fun loadLastViewedTimes() {
        if (!CaldeDexToggles.isTimeSinceLastAdViewedEnabled) {
            lastViewedTimes = null
            return
        }

        val times = ConcurrentHashMap<AdType, Duration>()
        val preferences = dataStore.data.firstOrNull()
        if (preferences != null) {
            AdType.entries.forEach { adType ->
                val key = longPreferencesKey(getLastViewedKey(adType))
                preferences[key]?.let { timeMs ->
                    times[adType] = timeMs.milliseconds
                }
            }
        }
        lastViewedTimes = times
    }

    override suspend fun recordFcpm(adType: AdType, ecpm: Float) {
        // putIfAbsent returns null only when the type had no value, so only the first eCPM per ad
        // type is kept. Recording 2.5 then 3.0 keeps 2.5 and writes once. Each write stores the
        // whole map, not just the new entry.
        if (fcpms?.putIfAbsent(adType, ecpm) == null) {
            fcpms?.let { fcpmValues ->
                dataStore.edit { preferences ->
                    fcpmValues.forEach { (adType, ecpm) ->
                        preferences[floatPreferencesKey(getFcpmKey(adType))] = ecpm
                    }
                }
            }
        }
    }

    override suspend fun recordAdViewed(adType: AdType) {
        if (!CaldeDexToggles.isTimeSinceLastAdViewedEnabled) {
            return
        }

        val now = clock.now()
        // Creates the map on demand if loading left it null.
        val times = lastViewedTimes ?: ConcurrentHashMap<AdType, Duration>().also {
            lastViewedTimes = it
        }

        times[adType] = now.milliseconds
        dataStore.edit { preferences ->
            preferences[longPreferencesKey(getLastViewedKey(adType))] = now
        }
    }

    override fun createStats(source: GlobalStats.Source): GlobalStats {
        val nowTimestamp = clock.now()
        val now = nowTimestamp.milliseconds
        // Install at 1_000 ms and now at 61_000 ms gives 60 s.
        val timeSinceFirstActivity = now - installTime
        // Zero when no activity was stored. lastActivityTime is set only during start, so this
        // measures time since the activity saved before this start.
        val timeSinceLastActivity =
            lastActivityTime?.let { clock.now().milliseconds - it } ?: Duration.ZERO

        // Null when the toggle is off and empty when no times are loaded. Otherwise each type maps
        // to elapsed time, e.g. viewed at 50_000 ms and now 80_000 ms gives 30 s.
        val lastViewedAds = when {
            !CaldeDexToggles.isTimeSinceLastAdViewedEnabled -> null
            else -> lastViewedTimes?.let { times ->
                val viewedNow = clock.now().milliseconds
                times.mapValues { (_, lastViewedTime) -> viewedNow - lastViewedTime }
            } ?: emptyMap<AdType, Duration>()
        }

        val stats = LifetimeStatsReport(
            timeSinceFirstActivity = timeSinceFirstActivity,
            timeSinceLastActivity = timeSinceLastActivity,
            sessionCount = sessionCount,
            firstEcpms = fcpms,
            lastAdViewedTimes = lastViewedAds
        )

        // Only SDK events persist a new activity time. The write is launched so createStats need
        // not suspend, and the in-memory lastActivityTime is left unchanged.
        if (source == GlobalStats.Source.SDK_EVENT) {
            scope.launch {
                dataStore.edit { preferences ->
                    preferences[lastActivityTimeKey] = clock.now()
                }
            }
        }

        return GlobalStats(stats)
    }

    override fun sessionChanged() {
        scope.launch { incrementSessionCount() }
    }

    private suspend fun incrementSessionCount() {
        dataStore.edit {
            // The stored count takes precedence over memory: stored 4 becomes 5, and with nothing
            // stored a count of 0 becomes 1.
            val count = (it[sessionCountKey] ?: sessionCount) + 1
            it[sessionCountKey] = count
            sessionCount = count
        }
    }

    private suspend fun readTimePreference(key: Preferences.Key<Long>): Duration? {
        // Null when the store emits nothing or the key is absent.
        return dataStore.data.map { it[key] }.firstOrNull()?.milliseconds
    }

    companion object {
        private val installTimeKey = longPreferencesKey("x3m_install_time")
        private val lastActivityTimeKey = longPreferencesKey("x3m_last_activity_time")
        internal val sessionCountKey = intPreferencesKey("x3m_session_count")
        /**
         * Each ad type gets its own preference, named by its value.
         */
        private fun getFcpmKey(adType: AdType) = "x3m_fcpm_${adType.value}"
        private fun getLastViewedKey(adType: AdType) = "x3m_tslv_${adType.value}"
    }
}
