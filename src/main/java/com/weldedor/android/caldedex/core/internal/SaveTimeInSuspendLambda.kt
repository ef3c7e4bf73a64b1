/*
 * Writes the service clock's current millisecond value into the given preference key, then passes
 * that same value to onTimeInit as a Duration in milliseconds.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

private suspend fun saveTimeIn(
    preferences: MutablePreferences,
    service: GlobalStatService,
    flagKey: Preferences.Key<Long>,
    onTimeInit: (Duration) -> Unit,
) {
    val currentTimeMillis = service.clock.now()
    preferences[flagKey] = currentTimeMillis
    onTimeInit(currentTimeMillis.toDuration(DurationUnit.MILLISECONDS))
}
