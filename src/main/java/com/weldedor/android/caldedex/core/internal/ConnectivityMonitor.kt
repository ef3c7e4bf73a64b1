/*
 * Tracks whether the device is online and lets callers suspend until a connection is back.
 * Connectivity state comes from an AndroidConnectivitySource, which `initialize` sets up with the
 * Application. `initialize` also starts a background collector that logs each later change between
 * connected and disconnected. `awaitConnected` returns at once when online; otherwise it waits on
 * the same state flow, optionally bounded by a timeout.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Application
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withTimeoutOrNull

internal class ConnectivityMonitor : AppVisibilityProvider {

    private val connectivityProvider: ConnectivityProvider = AndroidConnectivitySource()

    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Read once when the monitor is built; as a StateFlow it always holds the latest value, so new
     * collectors see the current state first.
     */
    private val connectedFlow: StateFlow<Boolean> = connectivityProvider.connectedFlow

    override fun isConnected(): Boolean = connectivityProvider.isOnline()

    override fun observeConnected(): StateFlow<Boolean> = connectedFlow

    /**
     * Each call launches one more collector in `scope`, so calling it twice logs every change
     * twice.
     */
    override fun initialize(application: Application) {
        connectivityProvider.initialize(application)
        CaldeDexLogger.debug(ConnectivityLogTags.tag) {
            initializedMessage()
        }

        // Skip the current state; only log later changes.
        connectedFlow
            .drop(1)
            .onEach { connected ->
                if (!connected) {
                    CaldeDexLogger.info(ConnectivityLogTags.disconnectTag) { disconnectedMessage() }
                } else {
                    CaldeDexLogger.info(ConnectivityLogTags.reconnectTag) { reconnectedMessage() }
                }
            }
            .launchIn(scope)
    }

    override suspend fun awaitConnected(timeout: Duration?): Boolean {
        // A quick check so callers that are already online never enter the suspending wait or the
        // timeout logic.
        if (connectivityProvider.isOnline()) {
            CaldeDexLogger.debug(ConnectivityLogTags.tag) { alreadyOnlineMessage() }
            return true
        }

        CaldeDexLogger.info(ConnectivityLogTags.tag) { offlineMessage(timeout) }

        val restored = if (timeout == null) {
            waitForConnectivity()
        } else {
            // A timeout makes `withTimeoutOrNull` return null, which becomes false; 1.5 s becomes
            // 1500 ms here, and any duration under 1 ms becomes 0, which times out at once.
            withTimeoutOrNull(timeout.inWholeMilliseconds) { waitForConnectivity() } ?: false
        }

        if (restored) {
            CaldeDexLogger.info(ConnectivityLogTags.tag) { restoredMessage() }
        } else {
            // Reached only when a timeout was given, because the unbounded wait can only finish
            // with true.
            CaldeDexLogger.warning(ConnectivityLogTags.tag) { timeoutMessage(timeout) }
        }

        return restored
    }

    // Suspends until the connectivity flow reports a connected state.
    private suspend fun waitForConnectivity(): Boolean {
        // Returns at once if the current value is already true; it never completes with false, so
        // only an outer timeout or cancellation can end it early.
        connectedFlow.filter { it }.first()
        return true
    }

    private fun ConnectivityMonitor.initializedMessage(): String {
        return "ConnectivityMonitor initialized. Connected=${connectivityProvider.isOnline()}"
    }

    private fun offlineMessage(timeout: Duration?) = StringBuilder()
        .append("ConnectivityMonitor.awaitConnected: offline, waiting for connectivity")
        .apply {
            if (timeout != null) {
                append(" (timeout=")
                // Whole seconds are truncated, so a 1.5 s timeout is logged as 1s.
                append(timeout.inWholeSeconds)
                append("s)")
            }
        }
        .append('.')
        .toString()

    private fun timeoutMessage(timeout: Duration?) = StringBuilder()
        .append("ConnectivityMonitor.awaitConnected: timed out waiting for connectivity")
        .apply {
            if (timeout != null) {
                append(" after ")
                append(timeout.inWholeSeconds)
                append("s")
            }
        }
        .append('.')
        .toString()

    private fun alreadyOnlineMessage(): String =
        "ConnectivityMonitor.awaitConnected: already online, continuing without wait."

    private fun restoredMessage(): String =
        "ConnectivityMonitor.awaitConnected: connectivity restored, resuming flow."

    private fun disconnectedMessage(): String = "Device lost connection."

    private fun reconnectedMessage(): String = "Device restored connection."
}
