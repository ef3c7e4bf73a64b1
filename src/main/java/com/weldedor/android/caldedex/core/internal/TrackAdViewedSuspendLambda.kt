/*
 * A preferences edit action that records a timestamp for an ad type, storing the millisecond value
 * under a long key built from that type's value.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

private class TrackAdViewedSuspendLambda(
    private val service: GlobalStatService,
    private val adType: AdType,
    private val timestampMillis: Long
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // Overwrites any earlier value for the same ad type, so only the latest timestamp is kept.
        preferences[lastTimestampKey(adType)] = timestampMillis
    }

    private fun lastTimestampKey(adType: AdType): Preferences.Key<Long> =
        longPreferencesKey("x3m_tslv_${adType.value}")
}
