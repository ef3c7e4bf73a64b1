/*
 * Models the result of collecting adapter status: a failure, an uninitialised SDK, or a success
 * carrying lists of integrated and missing adapters.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain

import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.NetworkStatus

internal sealed class NetworkInfo {
    object Failed : NetworkInfo()
    object SdkNotInitialized : NetworkInfo()
    class Success(
        val successAdapters: List<NetworkStatus.Successful>,
        val missingAdapters: List<NetworkStatus.MissingAdapter>,
    ) : NetworkInfo() {
        fun hasNoAdapters() = successAdapters.isEmpty() && missingAdapters.isEmpty()
    }
}
