/*
 * Inert MainMenuContract reporting no selected network and hidden testing tools, each as a single
 * value; both actions do nothing.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.main.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class MainMenuNotInitialized : MainMenuContract {
    override val selectedNetwork: Flow<String?> = flowOf<String?>(null)
    override val showTestingTools: Flow<Boolean> = flowOf(false)
    override fun onFinishTestClicked() = Unit
    override fun onCleared() = Unit
}
