/*
 * Feeds the main debug menu by mirroring the selected network from GetSelectedNetwork into a
 * StateFlow and deciding once whether testing tools are shown. The two init coroutines run
 * independently in the injected scope, so either may finish first. onFinishTestClicked clears the
 * selection and logs in that same scope, and onCleared cancels all of them.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.main.presentation

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.caldedex.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.caldedex.core.debuggingsuite.testingtools.domain.action.GetAvailableTools
import com.weldedor.android.caldedex.core.internal.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class MainMenuViewModel(
    private val getSelectedNetworkUseCase: GetSelectedNetwork,
    private val availableToolsUseCase: GetAvailableTools,
    private val clearSelectedNetworkUseCase: ClearSelectedNetwork,
    private val scope: CoroutineScope =
        CoroutineScope(CoroutineDispatchers().Default),
) : MainMenuContract {
    /**
     * Null means no network is selected; the value stays null until the use case's flow first
     * emits.
     */
    private val _selectedNetwork = MutableStateFlow<String?>(null)
    override val selectedNetwork: Flow<String?> = _selectedNetwork

    private val _showTestingTools = MutableStateFlow(false)
    override val showTestingTools: Flow<Boolean> = _showTestingTools

    init {
        scope.launch {
            getSelectedNetworkUseCase.executeAsFlow().collect { name ->
                _selectedNetwork.value = name
            }
        }
        scope.launch {
            val availableTools = availableToolsUseCase.execute()
            // Checked only once at construction, so tools that become available later do not
            // change this flag; an empty list keeps testing tools hidden.
            _showTestingTools.value = !availableTools.isEmpty()
        }
    }

    override fun onFinishTestClicked() {
        scope.launch {
            // The log line is written only after the clear call returns.
            clearSelectedNetworkUseCase.execute()
            CaldeDexLogger.info(Category.debuggingSuite) { "Menu - Stopped In-App Test" }
        }
    }

    override fun onCleared() {
        // This also stops the selected-network collector, and later clicks launch nothing.
        scope.cancel()
    }
}
