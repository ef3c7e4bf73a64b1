package com.braviria.internal

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.Window

/** The device's connection, by the type the ad server knows it by. */
enum class ConnectionState(val type: Int) { NO_CONNECTION(0), WIFI(1), CELLULAR(2), ETHERNET(3), OTHER(4) }

object ConnectivityResolver {
    fun resolve(cm: ConnectivityManager): ConnectionState {
        val caps = cm.activeNetwork?.let { cm.getNetworkCapabilities(it) } ?: return ConnectionState.NO_CONNECTION
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectionState.WIFI
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectionState.CELLULAR
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectionState.ETHERNET
            else -> ConnectionState.OTHER
        }
    }

    /** An ad's window: full screen, the system bars hidden until swiped in, when its settings ask for it. */
    @Suppress("DEPRECATION")
    fun applyWindowSettings(window: Window, enabled: Boolean) {
        if (!enabled) return
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}

/** The store country that Play Billing gives, once it answered. */
class GoogleStore2 {
    @Volatile
    var country: String? = null
}
