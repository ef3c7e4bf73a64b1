/*
 * Main menu state (selected network and testing-tools visibility) plus finish and teardown
 * actions.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.main.presentation

import kotlinx.coroutines.flow.Flow

internal interface MainMenuContract {
    val selectedNetwork: Flow<String?>
    fun onFinishTestClicked()
    fun onCleared()
    val showTestingTools: Flow<Boolean>
}
