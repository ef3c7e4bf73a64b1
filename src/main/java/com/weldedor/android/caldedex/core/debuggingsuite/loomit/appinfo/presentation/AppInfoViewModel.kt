/*
 * Loads app info once through the GetAppInfo use case and exposes the latest value as a StateFlow.
 * Share clicks turn that current value into a ShareAppInfo event. Every coroutine runs in one
 * scope, which onCleared cancels.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.appinfo.presentation

import com.weldedor.android.caldedex.core.debuggingsuite.loomit.appinfo.domain.ShareAppInfo
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.action.GetAppInfo
import com.weldedor.android.caldedex.core.internal.CoroutineContextProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

internal class AppInfoViewModel(
    private val getAppInfoUseCase: GetAppInfo,
    private val scope: CoroutineScope =
        CoroutineScope(CoroutineContextProvider().viewModelContext.value)
) : AppInfoContract {

    /**
     * Starts with the placeholder, so a share click before the use case emits shares placeholder
     * data. As a StateFlow it skips a value equal to the current one.
     */
    private val appInfoState = MutableStateFlow(AppInfoUI.noData())
    override val appInfoUI: StateFlow<AppInfoUI> = appInfoState

    /**
     * With no replay or buffer, emit waits for current subscribers and drops the event when none
     * are collecting.
     */
    private val shareEvents = MutableSharedFlow<ShareAppInfo>()
    override val shareAppInfo: SharedFlow<ShareAppInfo> = shareEvents.asSharedFlow()

    init {
        scope.launch {
            // Each value the use case emits replaces the state, so screens see the latest one.
            getAppInfoUseCase.execute().collect { appInfoState.value = it }
        }
    }

    override fun onCleared() {
        scope.cancel()
    }

    override fun onShareClicked() {
        scope.launch {
            // Reads the state when the coroutine runs, not when the click happened.
            shareEvents.emit(ShareAppInfo.from(appInfoState.value))
        }
    }
}
