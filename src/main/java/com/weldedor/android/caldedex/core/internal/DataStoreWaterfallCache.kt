/*
 * Stores and reads CdnFallbackEntry values by key, as Gson JSON strings, in one DataStore.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import kotlinx.coroutines.flow.first

/** The waterfalls last answered, one a key, as JSON in the SDK's waterfall DataStore (caldedex_waterfall_datastore). */
internal class DataStoreWaterfallCache(
    private val dataStore: SafeDataStore,
) : SessionRepository {
    private val gson = Gson()

    override suspend fun saveSession(key: String, session: CdnFallbackEntry) {
        // Writing a key again replaces its earlier entry.
        dataStore.edit { it[stringPreferencesKey(key)] = gson.toJson(session) }
    }

    /**
     * first() reads the current snapshot once; a missing key gives null.
     */
    override suspend fun loadSession(key: String): CdnFallbackEntry? =
        dataStore.data.first()[stringPreferencesKey(key)]?.let { gson.fromJson(it, CdnFallbackEntry::class.java) }

    /**
     * Every entry of the store is read back, so each must be a string that saveSession wrote.
     */
    override suspend fun loadAllSessions(): Map<String, CdnFallbackEntry> =
        dataStore.data.first().asMap().entries.associate { (key, value) -> key.name to gson.fromJson(value as String, CdnFallbackEntry::class.java) }
}
