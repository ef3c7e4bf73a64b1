package com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.networkstatus

import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.caldedex.core.internal.Partner2

/**
 * Supplies extra statuses that CacheNetworkStatusMapperService appends after the delegate's
 * results.
 */
interface NetworkStatusProvider {
    suspend fun provideFor(
        requests: kotlin.collections.List<Partner2>,
    ): kotlin.collections.List<NetworkStatus>
}
