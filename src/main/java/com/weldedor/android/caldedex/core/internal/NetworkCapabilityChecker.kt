package com.weldedor.android.caldedex.core.internal

import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Reads whether a network reaches the internet, as the system validated it. */
internal object NetworkCapabilityChecker {
    @JvmStatic
    fun hasValidatedInternet(capabilities: NetworkCapabilities): Boolean =
        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

    /** Whether the active network, if any, has validated internet. */
    @JvmStatic
    fun isConnected(connectivityManager: ConnectivityManager): Boolean =
        connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            ?.let { hasValidatedInternet(it) } ?: false
}
