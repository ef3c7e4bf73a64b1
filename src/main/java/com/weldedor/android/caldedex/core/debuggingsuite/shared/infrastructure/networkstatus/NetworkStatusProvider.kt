/*
 * Supplies extra network statuses for a partner list; the caching mapper appends them after its
 * delegate's statuses.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.networkstatus

import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.caldedex.core.internal.Partner

interface NetworkStatusProvider {
    suspend fun provideFor(
        requests: kotlin.collections.List<Partner>,
    ): kotlin.collections.List<NetworkStatus>
}
