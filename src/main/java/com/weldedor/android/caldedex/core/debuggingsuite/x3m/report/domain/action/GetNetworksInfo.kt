/*
 * Turns each initialization status emitted by DebuggingSuiteRepository into a NetworkInfo for the
 * network report. The two SDK-level states, a failed or missing SDK, map straight to fixed
 * results. Every other status queries NetworkStatusService again on that emission. The returned
 * partner statuses are then split into successful and missing-adapter lists, each sorted by name.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.x3m.report.domain.action

import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class GetNetworksInfo(
    private val repository: DebuggingSuiteRepository,
    private val networkStatusService: NetworkStatusService
) {

    fun execute(): Flow<NetworkInfo> =
        repository.getInitializationStatus().map { initializationStatus: InitializationStatus ->

            when (initializationStatus) {
                // Only the SDK-level failure maps to NetworkInfo.Failed; the plain Failed status
                // falls into the branch below.
                InitializationStatus.SdkFailed -> NetworkInfo.Failed

                InitializationStatus.SdkNotInitialized -> NetworkInfo.SdkNotInitialized

                // Initializing and Failed still trigger a status query, so the result shows
                // whatever the service reports at that moment.
                InitializationStatus.Succeeded,
                InitializationStatus.Failed,
                InitializationStatus.Initializing,
                InitializationStatus.SdkSucceeded -> {
                    val result = networkStatusService.getNetworksStatus()
                    // Only these two NetworkStatus subtypes are kept. For example, [B Successful,
                    // A MissingAdapter, C Successful] gives successAdapters [B, C] and
                    // missingAdapters [A].
                    val successfulPartners =
                        result.filterIsInstance<NetworkStatus.Successful>().sortedBy { it.name }
                    val missingAdapters =
                        result.filterIsInstance<NetworkStatus.MissingAdapter>().sortedBy { it.name }

                    NetworkInfo.Success(
                        successAdapters = successfulPartners,
                        missingAdapters = missingAdapters
                    )
                }
            }
        }
}
