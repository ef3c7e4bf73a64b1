/*
 * Marks consent as child-directed by writing true under the consent repository's key in the given
 * mutable preferences.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.MutablePreferences

public class ChildDirectedPersister(private val preferences: MutablePreferences) {
    public fun persistChildDirected() {
        preferences[ConsentRepository.childDirectedKey] = true
    }
}
