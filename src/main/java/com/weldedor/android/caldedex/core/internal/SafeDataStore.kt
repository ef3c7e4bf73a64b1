/*
 * Wraps a preferences DataStore so that read and write failures are logged and absorbed instead of
 * reaching callers.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlinx.coroutines.flow.catch

// Falls back to empty preferences whenever the wrapped store fails to read or write.
internal class SafeDataStore(
    private val delegate: DataStore<Preferences>,
) : DataStore<Preferences> {
    /**
     * Flow.catch only sees upstream errors; after a failed read it emits one empty Preferences and
     * the flow then completes, so later changes are not delivered.
     */
    override val data =
        delegate.data.catch { cause ->
            CaldeDexLogger.warning(Category.dataStore) { "DataStore read failed: ${cause.message}" }
            CaldeDexLogger.debug(Category.dataStore) { "DataStore read failed: ${cause.stackTraceToString()}" }
            emit(emptyPreferences())
        }

    override suspend fun updateData(transform: suspend (Preferences) -> Preferences): Preferences =
        try {
            delegate.updateData(transform)
        } catch (e: Throwable) {
            CaldeDexLogger.warning(Category.dataStore) { "DataStore write failed: ${e.message}" }
            CaldeDexLogger.debug(Category.dataStore) { "DataStore write failed: ${e.stackTraceToString()}" }
            // Callers cannot tell this empty result apart from stored data that really is empty.
            emptyPreferences()
        }
}
