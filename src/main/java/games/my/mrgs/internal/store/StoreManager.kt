/*
 * Polls the Google Play store in the background for a country code between onAppStarted and
 * onAppStopped, and saves the first non-empty value to MRGS user defaults. onAppStarted launches
 * at most one polling job on a supervisor scope, and onAppStopped cancels it. The loop drops its
 * googleStore reference once a code is saved, the store's API is missing at runtime, or the store
 * reports unavailable. A dropped store is never polled again, even on later starts.
 */
package games.my.mrgs.internal.store

import android.content.Context
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.store.google.GoogleStore
import games.my.mrgs.internal.utils.unwrapCancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Delay before the next request for the country code.
 */
private const val DEFAULT_UPDATE_REPEAT_DELAY = 5000L
private const val TAG = "MRGServiceStoreManager"

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class StoreManager(context: Context) {

    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default + CoroutineName("MRGServiceStoreManager")
    )
    private var updateJob: Job? = null
    /**
     * Nullable so the loop can drop it. Once it is null, onAppStarted does nothing.
     */
    private var googleStore: Store? = GoogleStore(context)

    private suspend fun updateStoresInfo() {
        withContext(Dispatchers.IO) {
            while (true) {
                try {
                    val countryCode = googleStore?.getCountryCode()
                    if (!countryCode.isNullOrEmpty()) {
                        MRGS.setUserDefaults("billing.google.country_code", countryCode)
                        googleStore = null // Remove the store. We don't need to request data from it anymore
                        break
                    }
                } catch (throwable: Throwable) {
                    val cause = throwable.unwrapCancellationException()
                    MRGSLog.d("MRGServiceStoreManager couldn't get google play store country code, cause: $cause")
                    if (cause is NoSuchMethodException || cause is NoSuchMethodError ||
                        cause is ClassNotFoundException
                    ) {
                        // the store's API is missing at runtime, so remove the store
                        googleStore = null
                        break
                    }
                }

                // Check the availability of the google play store.
                // If it's available, wait before trying again,
                // otherwise remove the store and don't try again
                val googleStore = googleStore
                if (googleStore != null) {
                    if (googleStore.isAvailable()) {
                        delay(DEFAULT_UPDATE_REPEAT_DELAY)
                    } else {
                        this@StoreManager.googleStore = null
                    }
                }

                // Only a store that is still available and has no last known code keeps the loop
                // going. For example, a store that turns unavailable on this second check ends
                // polling without saving anything.
                if (!isActive || this@StoreManager.googleStore?.isAvailable() != true ||
                    !this@StoreManager.googleStore?.lasKnownCountryCode.isNullOrEmpty()) {
                    break
                }
            }
        }
    }

    fun onAppStarted() {
        // The unlocked check avoids taking the lock when a job is already running or no store is
        // left. The re-check under the lock stops two callers from launching two jobs.
        if (updateJob?.isActive == true || googleStore == null) return
        synchronized(this) {
            if (updateJob?.isActive != true && googleStore != null) {
                updateJob = scope.launch {
                    updateStoresInfo()
                }
            }
        }
    }

    fun onAppStopped() {
        updateJob?.cancel()
        updateJob = null
    }

}
