/*
 * Removes the saved child-directed flag from a preferences edit in progress.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.cleanSavedIsChildDirected() {
    remove(ConsentRepository.childDirectedKey)
}
