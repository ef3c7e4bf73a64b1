/*
 * Holds the text values an app info screen displays, with a factory for the placeholder shown
 * before real data arrives.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.appinfo.presentation

data class AppInfoUI(
    val appKey: String,
    val sdkVersion: String,
    val bundleId: String,
    val appVersion: String,
    val unityPackageVersion: String?
) {
    companion object {
        /**
         * Uses the same placeholder text for every string field and null for the unity package
         * version.
         */
        internal fun noData() = AppInfoUI(
            appKey = "N/D",
            sdkVersion = "N/D",
            bundleId = "N/D",
            appVersion = "N/D",
            unityPackageVersion = null
        )
    }
}
