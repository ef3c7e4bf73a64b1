/*
 * Turns the SDK initialization status stream into a stream of networks that can be tested. It
 * emits an empty list while the SDK failed or is not initialized, and otherwise every network
 * whose status is Successful, ordered by name.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class GetTestableNetworks(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkStatusService: NetworkStatusService
) {
    /**
     * The flow is only built here, and network statuses are fetched anew for each initialization
     * status the collector receives.
     */
    suspend fun execute(): Flow<List<NetworkStatus.Successful>> = run {
        val networksWithStatusFlow = debuggingSuiteRepository.getInitializationStatus().map {
            when (it) {
                InitializationStatus.SdkFailed,
                InitializationStatus.SdkNotInitialized -> emptyList()

                else -> networkStatusService.getNetworksStatus()
                    .filterIsInstance<NetworkStatus.Successful>()
                    .sortedBy { item -> item.name }
            }
        }
        networksWithStatusFlow
    }
}
