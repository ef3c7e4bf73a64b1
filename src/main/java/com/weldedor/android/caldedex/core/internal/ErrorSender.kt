package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.google.gson.Gson
import kotlinx.coroutines.flow.first

/**
 * The error reports waiting to be sent, kept in the SDK's DataStore so that a crash's report
 * outlives the process: the error tracker saves them, the error reporter sends and deletes them.
 */
internal class ErrorSender(private val dataStore: SafeDataStore, private val gson: Gson = Gson()) {
    private val pendingErrorsKey = stringSetPreferencesKey("x3m_pending_errors")

    suspend fun save(request: AdRequest2) {
        dataStore.edit { it[pendingErrorsKey] = it[pendingErrorsKey].orEmpty() + gson.toJson(request) }
    }

    suspend fun findAll(): List<AdRequest2> =
        dataStore.data.first()[pendingErrorsKey].orEmpty().map { gson.fromJson(it, AdRequest2::class.java) }

    suspend fun delete(request: AdRequest2) {
        dataStore.edit { it[pendingErrorsKey] = it[pendingErrorsKey].orEmpty() - gson.toJson(request) }
    }
}
