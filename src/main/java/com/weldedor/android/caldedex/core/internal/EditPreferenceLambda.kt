/*
 * Suspend function object that stores one string under the given key in MutablePreferences,
 * replacing any earlier value there, for use as a DataStore edit block.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

private class EditPreferenceLambda(
    private val key: String,
    private val value: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[stringPreferencesKey(key)] = value
    }
}
