/*
 * Serialises the params map to JSON with the repository's Gson and stores the string under the
 * remote config key, replacing any earlier value within the edit.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveRemoteConfigAction(
    private val repository: DataStoreRemoteConfigRepository,
    private val params: Map<String, Any>
) {

    suspend operator fun invoke(preferences: MutablePreferences) {
        val json = repository.gson.toJson(params)
        preferences[DataStoreRemoteConfigRepository.remoteConfigKey] = json
    }

}
