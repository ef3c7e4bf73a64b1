/*
 * Deletes the stored XIfa entry from the preferences being edited.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun resetXIfa(preferences: MutablePreferences) {
    preferences.remove(DataStoreXIfaKeys.xIfaKey)
}
