/*
 * Action that clears the selected network by delegating to the repository; execute suspends, so
 * callers need a coroutine.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.caldedex.core.debuggingsuite.inapp.domain.SelectedNetworkRepository

internal class ClearSelectedNetwork(
   private val repository: SelectedNetworkRepository
) {
   suspend fun execute() {
       repository.clearSelectedNetwork()
   }
}
