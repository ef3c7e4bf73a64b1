/*
 * Holds the Loomit menu's banner state in two state flows: the forced A/B test and a loading flag.
 * onResume refreshes in the view model's own scope. resetABTest drops a group and then refreshes
 * in the caller's coroutine. onCleared cancels the scope, and after that onResume launches
 * nothing.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.main.presentation

import com.weldedor.android.caldedex.core.debuggingsuite.loomit.abtests.domain.action.ResetABTestGroup
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.main.domain.GetABTestWithForcedGroupsAction
import com.weldedor.android.caldedex.core.debuggingsuite.main.presentation.ForcedABTestUI
import com.weldedor.android.caldedex.core.internal.CoroutineContextProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Without a scope argument, it builds one on CoroutineContextProvider's view model context.
 */
internal class LoomitMainMenuViewModel(
    private val getABTestWithForcedGroups: GetABTestWithForcedGroupsAction,
    private val resetABTestGroup: ResetABTestGroup,
    private val scope: CoroutineScope = CoroutineScope(CoroutineContextProvider().viewModelContext.value),
) : LoomitMainMenuContract {
    /**
     * Starts at null, so the banner shows no forced test until the first refresh finishes.
     */
    private val forcedAbTestState = MutableStateFlow<ForcedABTestUI?>(null)
    override val forcedAbTest: StateFlow<ForcedABTestUI?> = forcedAbTestState

    private val loading = MutableStateFlow(false)
    override val isLoading: StateFlow<Boolean> = loading

    override fun onResume() {
        scope.launch { refresh() }
    }

    override fun onCleared() {
        scope.cancel()
    }

    /**
     * Runs in the caller's coroutine, not in scope, so the caller waits for both the reset and the
     * new state, even after onCleared.
     */
    override suspend fun resetABTest(abTestId: Int) {
        resetABTestGroup.execute(abTestId)
        refresh()
    }

    private suspend fun refresh() {
        loading.value = true
        // finally clears the flag even when the read throws or is canceled; the exception still
        // reaches the caller.
        try {
            forcedAbTestState.value = getABTestWithForcedGroups.execute()
        } finally {
            loading.value = false
        }
    }
}
