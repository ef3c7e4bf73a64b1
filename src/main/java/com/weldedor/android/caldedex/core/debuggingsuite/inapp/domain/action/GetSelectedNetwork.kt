/*
 * Resolves the network selected in the in-app debugging suite, yielding its stored name only if a
 * network with that name has a Successful status, and otherwise null. The one-shot path reads the
 * name once. The flow path waits on SDK initialization status, emits null while the SDK failed or
 * is not initialized, and otherwise re-checks network statuses for each stored name it receives.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.caldedex.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class GetSelectedNetwork(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val selectedNetworkRepository: SelectedNetworkRepository,
    private val networkStatusService: NetworkStatusService
) {
    suspend fun execute(): String? {
        // With no stored name, this returns null before any status lookup.
        val name = selectedNetworkRepository.readNetworkName() ?: return null
        return networkStatusService.getNetworksStatus()
            .filterIsInstance<NetworkStatus.Successful>()
            .firstOrNull { it.name == name }
            ?.name
    }

    fun executeAsFlow(): Flow<String?> = flow {
        // The nested collect of stored names suspends this one, so later initialization statuses
        // are handled only once the name flow completes.
        debuggingSuiteRepository.getInitializationStatus().collect {
            when (it) {
                InitializationStatus.SdkFailed,
                InitializationStatus.SdkNotInitialized -> emit(null)

                else -> selectedNetworkRepository.readNetworkNameAsFlow().collect { name ->
                    emit(
                        networkStatusService.getNetworksStatus()
                            .filterIsInstance<NetworkStatus.Successful>()
                            .firstOrNull { successful -> successful.name == name }?.name
                    )
                }
            }
        }
    }
}
