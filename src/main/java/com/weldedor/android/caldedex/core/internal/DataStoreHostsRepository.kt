/*
 * Stores a JSON list of hosts and a single current host as two string entries in a preferences
 * DataStore. The readers getAll and peek block the calling thread with runBlocking and take only
 * the first emitted snapshot. The writers putAll and putValue suspend, and they log a failure
 * instead of throwing it. getAll decodes the stored JSON with Gson and HostListTypeToken, and it
 * returns null both when the key is absent and when decoding fails.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

internal class DataStoreHostsRepository(private val dataStore: SafeDataStore) : PendingStore {

    companion object {
        internal val SAVED_HOSTS_KEY = stringPreferencesKey("x3m_saved_hosts")
        internal val CURRENT_HOST_KEY = stringPreferencesKey("x3m_current_host")

        private fun describeHosts(hosts: List<*>?) = "get all hosts: $hosts"
        private fun retrievalErrorMessage() = "An error occurred while retreiving hosts"
        private fun saveHostsErrorMessage() = "An error occurred while saving hosts in repository"
        private fun saveCurrentHostErrorMessage() =
            "An error occurred while saving current host in repository"

        private fun describeSaveHostsException(e: Exception) = "exception: $e"
        private fun describeSaveCurrentHostException(e: Exception) = "exception: $e"
    }

    internal val gson = Gson()

    override fun getAll(): List<String>? {
        // Nothing stored yet: return without logging
        val data = runBlocking {
            dataStore.data.map {
                it[SAVED_HOSTS_KEY]
            }.first()
        } ?: return null
        val all = data.let {
            try {
                // Passing the TypeToken's type gives Gson the List<String> element type, which a
                // plain class literal would lose to erasure.
                gson.fromJson<List<String>>(it, HostListTypeToken().type)
            } catch (e: Exception) {
                // Malformed JSON is reported and swallowed, so callers cannot tell it apart from
                // an empty store.
                CaldeDexLogger.error(Category.hostsRetrieval) { retrievalErrorMessage() }
                null
            }
        }
        CaldeDexLogger.debug(Category.hostsRetrieval) { describeHosts(all) }
        return all
    }

    override suspend fun putAll(hosts: ArrayList<String>) {
        try {
            // Each call replaces the whole stored list with the new serialization rather than
            // merging with what was there.
            dataStore.edit {
                it[SAVED_HOSTS_KEY] = gson.toJson(hosts)
            }
        } catch (e: Exception) {
            CaldeDexLogger.error(Category.hostsStorage) { saveHostsErrorMessage() }
            // Only the exception description goes to debug output; the error level carries the
            // fixed message.
            CaldeDexLogger.debug(Category.hostsStorage) { describeSaveHostsException(e) }
        }
    }

    override suspend fun putValue(host: String) {
        try {
            dataStore.edit { it[CURRENT_HOST_KEY] = host }
        } catch (e: Exception) {
            CaldeDexLogger.error(Category.hostsStorage) { saveCurrentHostErrorMessage() }
            CaldeDexLogger.debug(Category.hostsStorage) { describeSaveCurrentHostException(e) }
        }
    }

    /**
     * Returns null until putValue has stored a host.
     */
    override fun peek(): String? = runBlocking {
        dataStore.data.map { it[CURRENT_HOST_KEY] }.first()
    }
}
