/*
 * Keeps one user context as JSON under a single preferences key in a SafeDataStore. get reads the
 * stored string, decodes it through Gson into a DTO and then a model, and falls back to
 * UserContext.EMPTY when nothing is stored, when decoding yields null, or when parsing throws. A
 * throw also logs the error and clears the key. update overwrites the key, and refresh removes it,
 * so a get after refresh returns EMPTY.
 */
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
) : AppStateStore, UserContextService {
    private val gson = Gson()
    override val callHeaders = emptyMap<String, String>()

    override fun userContext() = get()

    override fun get(): UserContext {
        // runBlocking holds the calling thread until first() has taken the current snapshot, which
        // ends collection and gives a synchronous result.
        val rawJson = runBlocking {
            dataStore.data.map { it[userContextKey] }.first()
        }

        return rawJson?.let {
            try {
                // A null DTO from Gson also maps to EMPTY, so get never returns null.
                gson.fromJson(rawJson, UserContextDto::class.java)?.toModel() ?: UserContext.EMPTY
            } catch (e: Exception) {
                CaldeDexLogger.error(Category.userContext) { e.errorMessage() }
                // Drop the unreadable stored value
                runBlocking { refresh() }
                UserContext.EMPTY
            }
        } ?: UserContext.EMPTY
    }

    /** An answer that carries no user context leaves the kept one. */
    override suspend fun update(userContext: UserContext?) {
        if (userContext == null) return
        dataStore.edit {
            // The stored copy always carries this build's SDK version.
            it[userContextKey] = gson.toJson(
                userContext
                    .toUserContextDto()
                    .copy(sdkVersion = "1.171.0"),
            )
        }
    }

    override suspend fun refresh() {
        dataStore.edit {
            it.remove(userContextKey)
        }
    }

    /**
     * Prefixes a fixed description and lets ExceptionMessageFormatter append the exception's
     * details.
     */
    private fun Exception.errorMessage(): String {
        val message = "An error occurred while retrieving user context from DataStore"
        return ExceptionMessageFormatter.format(this, StringBuilder("$message: "))
    }

    companion object {
        private val userContextKey = stringPreferencesKey("x3m_user_context")
    }
}
