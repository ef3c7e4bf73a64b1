/*
 * Stores the given xIfa string under its DataStore key, overwriting any earlier value within the
 * preferences edit.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveXIfaAction(private val xIfa: String) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[DataStoreXIfaKeys.xIfa] = xIfa
    }
}
