/*
 * Keeps a process-wide connectivity map current by listening for connectivity broadcasts.
 * initialize must run first: it stores the application and registers the receiver, whose onReceive
 * overwrites the shared networkInfo, which collect returns. Until a broadcast arrives, collect
 * returns the unavailable-state map.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

class ConnectivityInfoProvider : DeviceInfoSource {

    /**
     * The same receiver instance is registered in initialize and unregistered in close.
     */
    val receiver: ConnectivityReceiver = ConnectivityReceiver()
    lateinit var application: Application

    /**
     * level is ignored. Every instance returns the shared value from the most recent
     * connectivity broadcast.
     */
    override fun collect(level: InfoLevel): Map<String, String> = networkInfo

    override fun close() {
        // Any exception is swallowed, so calling close before initialize or closing twice has no
        // effect.
        try {
            application.unregisterReceiver(receiver)
        } catch (e: Exception) {
        }
    }

    override fun initialize(application: Application) {
        this.application = application
        application.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    class ConnectivityReceiver : BroadcastReceiver() {
        @Suppress("DEPRECATION")
        override fun onReceive(context: Context, intent: Intent) {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.also { connectivityManager ->
                // Uses the legacy active network info to build the connection map
                networkInfo = connectivityManager.activeNetworkInfo.toConnectionTypeMap()
            }
        }
    }

    companion object {
        /**
         * Kept in the companion, so close does not reset it.
         */
        var networkInfo: Map<String, String> = NetworkState.UNAVAILABLE.toConnectionTypeMap()
    }
}

typealias BasicInfoSource = ConnectivityInfoProvider
