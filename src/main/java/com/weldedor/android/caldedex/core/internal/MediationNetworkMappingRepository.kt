/*
 * Stores and restores the mediation network mappings as one JSON string under a single preferences
 * key. save converts each mapping to its serializable form and overwrites the whole stored map,
 * and load parses that string back into domain mappings.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.caldedex.core.infrastructure.repositories.MediationNetworkMappingSerializable
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.google.gson.Gson
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

/**
 * Keeps the last mediation network mappings as JSON in the SDK's DataStore.
 */
internal class MediationNetworkMappingRepository(
    private val dataStore: SafeDataStore,
    private val gson: Gson,
) {
    suspend fun save(mappings: Map<String, MediationNetworkMapping>) {
        // Only name and networks are kept for each mapping, and the map keys stay as they are.
        val serializable = mappings.mapValues { (_, mapping) ->
            MediationNetworkMappingSerializable(mapping.name, mapping.networks)
        }
        dataStore.edit { it[mappingsKey] = gson.toJson(serializable) }
    }

    /**
     * Nothing saved, or JSON that cannot be read, gives no mappings.
     */
    suspend fun load(): Map<String, MediationNetworkMapping> {
        val json = dataStore.data.map { it[mappingsKey] }.firstOrNull() ?: return emptyMap()
        return try {
            // An entry whose value parses as null is dropped and the rest are kept, so one bad
            // entry does not empty the whole result.
            gson.fromJson<Map<String, MediationNetworkMappingSerializable?>?>(json, MediationNetworkMappingType().type)
                .orEmpty()
                .mapNotNull { (key, value) -> value?.let { key to MediationNetworkMapping(it.name, it.networks) } }
                .toMap()
        } catch (e: Exception) {
            CaldeDexLogger.warning(Category.initTag, MappingsLoadFailureMessage(e))
            emptyMap()
        }
    }

    private companion object {
        /**
         * Mappings saved under a different key name would not be found by load.
         */
        val mappingsKey = stringPreferencesKey("x3m_mediation_network_mappings")
    }
}
