package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

internal class DataStoreUserContextRepository(
    private val dataStore: SafeDataStore,
) : AppStateStore {
    private val gson = Gson()

    /**
     * Blocks the calling thread until DataStore emits its current preferences; a missing key
     * yields UserContext.EMPTY.
     */
    override fun get(): UserContext {
        val rawJson = runBlocking {
            dataStore.data.map { it[userContextKey] }.first()
        }

        return rawJson?.let {
            try {
                // A null result from Gson also falls back to UserContext.EMPTY.
                gson.fromJson(rawJson, UserContextDto::class.java)?.toModel() ?: UserContext.EMPTY
            } catch (e: Exception) {
                // After logging, the bad value is removed, so later reads return EMPTY instead of
                // failing on the same value again.
                CaldeDexLogger.error(Category.userContext) { e.errorMessage() }
                // Drop the unreadable stored value
                runBlocking { refresh() }
                UserContext.EMPTY
            }
        } ?: UserContext.EMPTY
    }

    override suspend fun update(userContext: UserContext) {
        dataStore.edit {
            // The stored copy always carries this build's SDK version, replacing any sdkVersion
            // the caller set.
            it[userContextKey] = gson.toJson(
                userContext
                    .copy(sdkVersion = BuildConfig.CALDEDEX_SDK_VERSION)
                    .toDto(),
            )
        }
    }

    override suspend fun refresh() {
        dataStore.edit {
            it.remove(userContextKey)
        }
    }

    private fun Exception.errorMessage(): String {
        val message = "An error occurred while retrieving user context from DataStore"
        return this.format(StringBuilder("$message: "))
    }

    companion object {
        private val userContextKey = stringPreferencesKey("x3m_user_context")
    }
}
