/*
 * Converts a list of Partner values into NetworkStatus results while suspending.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.shared.domain

import com.weldedor.android.caldedex.core.internal.Partner

interface NetworkStatusMapperService {
    suspend fun toNetworksStatus(list: List<Partner>): List<NetworkStatus>
}
