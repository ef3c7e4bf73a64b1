/*
 * Writes the recorded first eCPM of each ad type into a DataStore preferences edit, with one float
 * key per type.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.floatPreferencesKey
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import java.util.concurrent.ConcurrentHashMap

internal class SaveFirstEcpmsAction(
    private val service: GlobalStatService,
    private val ecpms: ConcurrentHashMap<AdType, Float>,
) {

    suspend operator fun invoke(preferences: MutablePreferences) {
        // Each ad type's first eCPM is kept under its own float key
        AdType.entries
            .map { type ->
                type to floatPreferencesKey("x3m_fcpm_" + type.value)
            }
            .forEach { (type, key) ->
                ecpms[type]?.let { preferences[key] = it }
            }
    }

}
