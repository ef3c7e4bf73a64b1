/*
 * Finds native crashes of the app's processes in the system's record of process exits and turns
 * each unreported one into a crash AdRequest2. processNext reads the exit reasons, keeps native
 * crashes, drops those whose exit second is already in a DataStore string set, and maps the rest;
 * process adds a request's timestamp to that set. Both sides use exit time in whole seconds as
 * text, so a request returned by processNext and then passed to process is skipped by later
 * processNext calls. Below Android R nothing is read and the list is empty.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal class NativeCrashReporter(
    private val application: Application,
    private val appDataStore: SafeDataStore,
    private val processNameProvider: ProcessNameProvider,
) : AsyncRequestHandler {
    /**
     * Set of exit-second strings, such as "5", for crashes already reported; setReported writes it
     * and loadReportedKeys reads it.
     */
    internal val reportedCrashesKey = stringSetPreferencesKey("reported_native_crashes")
    private val category = Category("NATIVE-REPORTER")

    /**
     * Only the timestamp of adRequest is used, and it must be in seconds to match the filter in
     * processNext.
     */
    override suspend fun process(adRequest: AdRequest2) {
        CaldeDexLogger.debug(category) { "setReported: $adRequest" }
        appDataStore.setReported(adRequest)
    }

    override suspend fun processNext(): List<AdRequest2> {
        // ApplicationExitInfo and getHistoricalProcessExitReasons exist only from API 30 (R), so
        // older devices report no crashes.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            CaldeDexLogger.debug(category) { "Native crashes tracking not available for this Android version." }
            emptyList()
        } else {
            val crashes = getExitInfosOfCrashes()

            val reportedCrashes = loadReportedKeys()

            // Reported crashes are keyed by their exit timestamp in seconds
            val finalList = crashes.filterNot { currentCrash ->
                (currentCrash.timestamp / 1000).toString() in reportedCrashes
            }

            // timestamp carries the exit time in seconds, e.g. 5_250 ms becomes 5; threadsCount
            // is fixed at 0.
            return finalList.map { applicationExitInfo ->
                AdRequest2(
                    id = processNameProvider.processName(),
                    type = "crash",
                    timestamp = applicationExitInfo.timestamp / 1000,
                    component = "native",
                    message = applicationExitInfo.description,
                    threadsCount = 0,
                    stacktrace = null,
                    toggles = emptySet(),
                    abTests = SdkConfig.adapters
                )
            }.also { result ->
                CaldeDexLogger.debug(category) { "Returning ${result.size} native crashes" }
            }
        }
    }

    /**
     * Reads the current set inside the edit transaction, copies it to a mutable set and writes it
     * back with the new key; adding a timestamp already present leaves the set unchanged.
     */
    private suspend fun DataStore<Preferences>.setReported(adRequest: AdRequest2) {
        edit { mutableCrashes ->
            val mutables = (mutableCrashes[reportedCrashesKey] ?: emptySet()).toMutableSet()
            mutables.add(adRequest.timestamp.toString())
            mutableCrashes[reportedCrashesKey] = mutables
        }
    }

    private suspend fun loadReportedKeys(): Set<String> {
        // Takes only the first emitted snapshot of preferences; a missing key gives an empty set,
        // so no crash is filtered out.
        return appDataStore.data.map { preferences -> preferences[reportedCrashesKey] }.first() ?: emptySet()
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun getExitInfosOfCrashes(): List<ApplicationExitInfo> {
        val activityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return try {
            // Passing pid 0 and maxNum 0 asks for all recorded exits of every process of this
            // package, which are then narrowed to native crashes.
            activityManager.getHistoricalProcessExitReasons(application.packageName, 0, 0)
                .filter { exitInfo -> exitInfo.reason == ApplicationExitInfo.REASON_CRASH_NATIVE }
        } catch (exception: SecurityException) {
            // A SecurityException or any other exception is logged and treated as no crashes, so
            // processNext returns an empty list instead of failing.
            CaldeDexLogger.warning(category) {
                "Unable to read historical process exit reasons: " +
                        "${exception.message} / ${exception.localizedMessage}"
            }
            emptyList()
        } catch (exception: Exception) {
            CaldeDexLogger.warning(category) {
                "Unexpected error reading historical process exit reasons: " +
                        exception.message
            }
            emptyList()
        }
    }
}
