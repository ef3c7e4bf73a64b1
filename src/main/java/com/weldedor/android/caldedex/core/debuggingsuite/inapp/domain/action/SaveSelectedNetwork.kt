/*
 * Stores the chosen network as the selected one through the repository.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.caldedex.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.NetworkStatus

class SaveSelectedNetwork(private val selectedNetworkRepository: SelectedNetworkRepository) {
    /**
     * The whole Successful status is handed over, not just its name.
     */
    suspend fun execute(successful: NetworkStatus.Successful) {
        selectedNetworkRepository.update(successful)
    }
}
