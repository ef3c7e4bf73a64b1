/*
 * Writes the service's current session count into the preferences under its session-count key,
 * usable as a DataStore edit transform.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal class IncreaseSessionCountLambda(
    private val stats: GlobalStatService
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(it: MutablePreferences) {
        it[GlobalStatService.sessionCountKey] = stats.sessionCount
    }
}
