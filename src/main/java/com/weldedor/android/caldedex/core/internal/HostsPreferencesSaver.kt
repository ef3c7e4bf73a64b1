/*
 * Writes the host list into DataStore preferences as one JSON string under the repository's
 * saved-hosts key, using the repository's Gson.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal class HostsPreferencesSaver(
    private val repository: DataStoreHostsRepository,
    private val hosts: List<String>
) {
    fun save(preferences: MutablePreferences) {
        preferences[DataStoreHostsRepository.SAVED_HOSTS_KEY] = repository.gson.toJson(hosts)
    }
}
