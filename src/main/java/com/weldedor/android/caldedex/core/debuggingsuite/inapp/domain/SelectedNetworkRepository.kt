/*
 * Suspending store for the selected network: update takes a successful network status, and the
 * name can be read once or observed as a flow.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.inapp.domain

import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.NetworkStatus

import kotlinx.coroutines.flow.Flow

interface SelectedNetworkRepository {
    suspend fun update(partner: NetworkStatus.Successful)
    suspend fun readNetworkName() : String?
    suspend fun readNetworkNameAsFlow() : Flow<String?>
    suspend fun clearSelectedNetwork()
}
