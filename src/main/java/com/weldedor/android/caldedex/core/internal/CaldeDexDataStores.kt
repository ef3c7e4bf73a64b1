/*
 * Declares three preference DataStores as top-level Context extensions, each backed by its own
 * named file. Each store has a corruption handler that logs the error under the init log tag and
 * replaces the unreadable file's contents with empty preferences, so later reads see defaults
 * instead of failing. The main store is handed out wrapped in SafeDataStore.
 */
package com.weldedor.android.caldedex.core.internal

import android.content.Context
import android.content.ContextWrapper
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

/**
 * The preferencesDataStore delegate stays at top level so that only one DataStore exists per file
 * name; two instances over the same file would conflict.
 */
private val Context.rawCaldeDexDataStore by preferencesDataStore(
    name = "caldedex_datastore",
    corruptionHandler = ReplaceFileCorruptionHandler(::onCaldeDexCorrupted)
)

private val Context.rawWaterfallDataStore by preferencesDataStore(
    name = "caldedex_waterfall_datastore",
    corruptionHandler = ReplaceFileCorruptionHandler(::onWaterfallCorrupted)
)

private val Context.rawCdnFallbackDataStore by preferencesDataStore(
    name = "caldedex_cdn_fallback_datastore",
    corruptionHandler = ReplaceFileCorruptionHandler(::onCdnFallbackCorrupted)
)

/**
 * Returning emptyPreferences drops every key stored in this file. The message is built inside the
 * logging lambda, so the text is only formatted when the logger evaluates it.
 */
private fun onCdnFallbackCorrupted(e: CorruptionException): Preferences {
    CaldeDexLogger.error(InitLogCategory.initTag) { cdnFallbackCorruptionMessage(e) }
    return emptyPreferences()
}

private fun cdnFallbackCorruptionMessage(e: CorruptionException) =
    "Preference caldedex_cdn_fallback_datastore corrupted, replace with empty preferences." +
            " Error: ${e.message}"

private fun onWaterfallCorrupted(e: CorruptionException): Preferences {
    CaldeDexLogger.error(InitLogCategory.initTag) { waterfallCorruptionMessage(e) }
    return emptyPreferences()
}

private fun waterfallCorruptionMessage(e: CorruptionException) =
    "Preference caldedex_waterfall_datastore corrupted, replace with empty preferences." +
            " Error: ${e.message}"

private fun onCaldeDexCorrupted(e: CorruptionException): Preferences {
    CaldeDexLogger.error(InitLogCategory.initTag) { caldeDexCorruptionMessage(e) }
    return emptyPreferences()
}

private fun caldeDexCorruptionMessage(e: CorruptionException) =
    "Preference caldedex_datastore corrupted, replace with empty preferences." +
            " Error: ${e.message}"

/**
 * A ContextWrapper is a Context, so the extension delegate resolves against it. Each call creates
 * a new SafeDataStore wrapper over the same underlying store.
 */
internal fun wrapCaldeDexDataStore(context: ContextWrapper): SafeDataStore {
    return SafeDataStore(context.rawCaldeDexDataStore)
}
