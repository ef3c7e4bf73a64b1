/*
 * Logs when the whole app process moves to the foreground or the background, under the
 * APP-LIFECYCLE category. subscribeToLifecycleEvents attaches lifecycleObserver to
 * ProcessLifecycleOwner, whose ON_START and ON_STOP events then call onForeground and
 * onBackground.
 */
package com.drabenex.caldedex.core.utils.logging

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppLifecycleLogger {

    val lifecycleObserver = object : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onForeground() {
            CaldeDexLogger.info(appLifecycleCategory) { foregroundMessage() }
        }

        private fun foregroundMessage() = "App is now in foreground"

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onBackground() {
            CaldeDexLogger.info(appLifecycleCategory) { backgroundMessage() }
        }

        private fun backgroundMessage() = "App sent to background"
    }

    val appLifecycleCategory = Category("APP-LIFECYCLE")

    suspend fun subscribeToLifecycleEvents() {
        // Lifecycle observers must be added on the main thread, so the registration switches to
        // Dispatchers.Main, whatever dispatcher the caller is on.
        withContext(Dispatchers.Main) {
            ProcessLifecycleOwner.get()
                .lifecycle
                .addObserver(lifecycleObserver)
        }
    }
}
