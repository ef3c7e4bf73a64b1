/*
 * Fetches partner networks from the repository and maps them to NetworkStatus entries, with both
 * steps running on the provider's coroutine context.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.shared.domain

import com.weldedor.android.caldedex.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import com.weldedor.android.caldedex.core.internal.CoroutineContextProvider
import kotlinx.coroutines.withContext

internal class NetworkStatusService(
    private val repository: X3MNetworkRepository,
    private val mapper: NetworkStatusMapperService,
    private val contextProvider: CoroutineContextProvider,
) {
    /**
     * withContext suspends the caller until both the fetch and the mapping finish on that context,
     * then returns the mapped list.
     */
    suspend fun getNetworksStatus(): List<NetworkStatus> = withContext(contextProvider.context.value) {
        val mediationNetworks = repository.getPartners()

        return@withContext mapper.toNetworksStatus(mediationNetworks)
    }
}
