/*
 * Sorts the device's connection into five states and turns a state into the connection_type map.
 * The NetworkInfo variant picks the state from the legacy connectivity type and then uses the
 * state's own mapping.
 */
package com.weldedor.android.caldedex.core.internal

import android.net.ConnectivityManager
import android.net.NetworkInfo

/** The device's connection, sent lowercased as connection_type. */
enum class NetworkState {
    UNAVAILABLE,
    WIFI,
    CELLULAR,
    ETHERNET,
    OTHER,
}

fun NetworkState.toConnectionTypeMap(): Map<String, String> = ConnectionTypeMapKt.toConnectionTypeMap(this)

/** No connected network reads as UNAVAILABLE. */
@Suppress("DEPRECATION")
fun NetworkInfo?.toConnectionTypeMap(): Map<String, String> = when {
    this == null || !isConnected -> NetworkState.UNAVAILABLE
    type == ConnectivityManager.TYPE_WIFI -> NetworkState.WIFI
    type == ConnectivityManager.TYPE_MOBILE -> NetworkState.CELLULAR
    // Any connected type other than Wi-Fi, mobile and Ethernet becomes OTHER.
    type == ConnectivityManager.TYPE_ETHERNET -> NetworkState.ETHERNET
    else -> NetworkState.OTHER
}.toConnectionTypeMap()
