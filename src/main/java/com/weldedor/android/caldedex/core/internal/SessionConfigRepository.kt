/*
 * Persists the segmentation session configuration as one JSON string in a preferences store.
 * trackClose writes it and flush reads it back. A missing key, an empty flow or a parse failure
 * each make flush return the default configuration, and none of these remove the stored value.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.google.gson.Gson
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

internal class SessionConfigRepository(
    private val dataStore: SafeDataStore,
    private val gson: Gson,
) : SegmentationStatsStore {

    override suspend fun flush(): SegmentationSessionConfiguration {
        CaldeDexLogger.debug(Category.segmentation) { readingMessage() }
        // Takes only the first emission of the data flow, so this is a one-shot read, not a
        // subscription.
        val encoded = dataStore
            .data.map { prefs -> prefs[sessionConfigKey] }
            .firstOrNull()
        return encoded?.let {
            try {
                gson.fromJson(it, DataRetentionDto::class.java).toModel()
            } catch (e: Exception) {
                CaldeDexLogger.warning(Category.segmentation) { readFailedMessage(e) }
                null
            }
        } ?: SegmentationSessionConfiguration.DEFAULT
    }

    override suspend fun trackClose(config: SegmentationSessionConfiguration) {
        dataStore.edit { it.updateSessionConfig(config) }
    }

    /** Keeps the configuration as the JSON that flush reads back. */
    private fun MutablePreferences.updateSessionConfig(config: SegmentationSessionConfiguration) {
        // The configuration is copied into DataRetentionDto before serializing. flush parses that
        // same class, so both directions share its field names.
        this[sessionConfigKey] = gson.toJson(config.run {
            DataRetentionDto(maxRecords, maxRetentionTimeSeconds, reportTimeframesSeconds, reportLastSessions, intervalUpdateTimeMs)
        })
    }

    internal companion object {
        /**
         * The key name is what is stored on the device; changing it makes flush fall back to the
         * default for existing data.
         */
        val sessionConfigKey = stringPreferencesKey("x3m_segmentation_session_config")

        fun readingMessage() = "Reading configuration..."

        fun readFailedMessage(e: Exception) = "Could not read configuration: ${e.message}"
    }
}
