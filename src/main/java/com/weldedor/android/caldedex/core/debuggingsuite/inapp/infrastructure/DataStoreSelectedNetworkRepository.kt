/*
 * Keeps the selected network's name as one string entry in a Preferences DataStore. Reads come
 * from a single mapped flow, and the one-shot read takes its first emission. Writes either store a
 * successful status's name or remove the entry.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.inapp.infrastructure

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.weldedor.android.caldedex.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.NetworkStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal class DataStoreSelectedNetworkRepository(
  private val dataStore: DataStore<Preferences>,
) : SelectedNetworkRepository {

  override suspend fun readNetworkName(): String? {
    // Gives null when no name is stored, including after clearSelectedNetwork.
    return readNetworkNameAsFlow().first()
  }

  override suspend fun readNetworkNameAsFlow(): Flow<String?> {
    return dataStore.data.map { preferences -> preferences[selectedNetworkNameKey] }
  }

  override suspend fun update(successful: NetworkStatus.Successful) {
    // Only a Successful status can be stored, and its name replaces any earlier value.
    dataStore.edit { preferences -> preferences[selectedNetworkNameKey] = successful.name }
  }

  override suspend fun clearSelectedNetwork() {
    dataStore.edit { preferences -> preferences.remove(selectedNetworkNameKey) }
  }

  companion object {
    /**
     * Every read and write uses this key, so changing its string leaves names stored under the old
     * key unread.
     */
    val selectedNetworkNameKey = stringPreferencesKey("selected_network_name")
  }
}
