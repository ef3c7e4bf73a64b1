/*
 * Persists a CDN fallback configuration in a DataStore as one JSON string and reads it back. save
 * turns the TTL into whole seconds and writes a cache entry through Gson. get parses that entry
 * and rebuilds the configuration, turning the seconds back into a Duration. Neither method throws
 * on a caught exception: each logs an error, with the exception details at debug level. get then
 * returns null, and save just returns.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class DataStoreCdnFallbackConfigurationCache(
    private val dataStore: SafeDataStore,
) : CdnFallbackCache {
    private val gson = Gson()

    override suspend fun get(): CdnFallbackConfiguration? {
        // If nothing is stored, get returns null without logging; only a failure while parsing or
        // rebuilding is logged.
        return dataStore.data.map { it[configurationKey] }.first()?.let { json ->
            try {
                val entry = gson.fromJson(json, CdnFallbackConfigCacheEntry::class.java)
                // Gson can leave fields null when the JSON lacks them, so any missing field makes
                // the whole cached entry count as absent.
                val configuration = entry.configuration ?: return null
                val savedAt = entry.savedAt ?: return null
                val ttlSeconds = entry.ttlSeconds ?: return null
                CdnFallbackConfiguration(
                    configuration = configuration,
                    savedAt = savedAt,
                    ttl = ttlSeconds.toDuration(DurationUnit.SECONDS)
                )
            } catch (e: Exception) {
                CaldeDexLogger.error(Category.cdnFallbackCache) { deserializeErrorMessage() }
                CaldeDexLogger.debug(Category.cdnFallbackCache) { loadExceptionMessage(e) }
                null
            }
        }
    }

    override suspend fun save(cache: CdnFallbackConfiguration) {
        try {
            // A TTL with a fraction of a second is truncated: 90.7 seconds is stored as 90 and
            // read back as 90 seconds.
            val entry = CdnFallbackConfigCacheEntry(
                configuration = cache.configuration,
                savedAt = cache.savedAt,
                ttlSeconds = cache.ttl.inWholeSeconds
            )
            val json = gson.toJson(entry)
            dataStore.edit { prefs ->
                prefs[configurationKey] = json
            }
        } catch (e: Exception) {
            CaldeDexLogger.error(Category.cdnFallbackCache) { cacheSaveErrorMessage() }
            CaldeDexLogger.debug(Category.cdnFallbackCache) { saveExceptionMessage(e) }
        }
    }

    private fun cacheSaveErrorMessage(): String {
        return "An error occurred while saving CDN fallback configuration in cache"
    }

    private fun deserializeErrorMessage(): String {
        return "An error occurred deserializing cached CDN fallback configuration"
    }

    private fun loadExceptionMessage(e: Exception): String {
        return exceptionDetails(e, StringBuilder("exception: "))
    }

    private fun saveExceptionMessage(e: Exception): String {
        return exceptionDetails(e, StringBuilder("exception: "))
    }

    companion object {
        /**
         * The single cached entry is kept under this fixed key, so each save replaces the previous
         * one.
         */
        private val configurationKey = stringPreferencesKey("cdn_fallback_configuration")
    }
}
