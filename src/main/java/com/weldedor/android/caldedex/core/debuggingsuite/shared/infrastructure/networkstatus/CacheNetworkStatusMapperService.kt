/*
 * Remembers the statuses built for the most recent partner list, so asking again with the same
 * partners returns the stored list without calling the delegate or any provider. On a miss, the
 * delegate's statuses come first and every provider's output follows; the requests and that result
 * then replace the single saved entry. All work runs on the work context.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.networkstatus

import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import com.weldedor.android.caldedex.core.internal.CoroutineContextProvider
import com.weldedor.android.caldedex.core.internal.Partner
import kotlinx.coroutines.withContext

internal class CacheNetworkStatusMapperService(
    private val delegate: NetworkStatusMapperService,
    private val providers: List<NetworkStatusProvider>,
    private val dispatchers: CoroutineContextProvider
) : NetworkStatusMapperService {

    private var savedRequests = emptyList<Partner>()
    private var cachedStatuses = emptyList<NetworkStatus>()
    /**
     * Without this flag, a first call with no partners would match the empty defaults and return
     * no statuses.
     */
    private var hasCache = false

    // Same elements as the saved requests, regardless of order.
    private fun areSaved(requests: List<Partner>): Boolean {
        if (!hasCache || savedRequests.size != requests.size) return false
        val remaining = requests.toMutableList()
        // Order-free check using equals, where each saved partner must remove one match. Saved [A,
        // B, A] matches [A, A, B] but not [A, B, B].
        return savedRequests.all { remaining.remove(it) }
    }

    override suspend fun toNetworksStatus(requests: List<Partner>): List<NetworkStatus> =
        withContext(dispatchers.workContext.value) {
            if (areSaved(requests)) {
                cachedStatuses
            } else {
                val provided = providers.map { provider -> provider.provideFor(requests) }.flatten()

                cachedStatuses =
                    delegate.toNetworksStatus(requests) + provided
                savedRequests = requests
                hasCache = true

                cachedStatuses
            }
        }
}
