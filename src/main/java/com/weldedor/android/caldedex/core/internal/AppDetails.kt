/*
 * Holds the app's identity and SDK build details, with defaults for platform and sdkVersion, plus
 * adapter versions kept in insertion order.
 */
package com.weldedor.android.caldedex.core.internal

internal data class AppDetails(
    val appKey: String,
    val platform: String = "android",
    val sdkVersion: String = "1.171.0",
    val bundleId: String,
    val appVersion: String,
    val clientVersion: String?,
    val adapterVersions: LinkedHashMap<String, String>,
)
