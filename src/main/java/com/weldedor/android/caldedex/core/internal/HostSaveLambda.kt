/*
 * Stores hostUrl as the current host in the given mutable preferences, replacing any previous
 * value.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal class HostSaveLambda(private val hostUrl: String) {

    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[DataStoreHostsRepository.CURRENT_HOST_KEY] = hostUrl
    }
}
