/*
 * Keeps the latest user info from GetUserInfo in a StateFlow and turns share clicks into one-off
 * ShareUserInfo events. Both coroutines run in the injected scope, so onCleared stops the
 * collection and any pending share.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.userinfo.presentation

import com.weldedor.android.caldedex.core.debuggingsuite.loomit.userinfo.domain.GetUserInfo
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.userinfo.domain.ShareUserInfo
import com.weldedor.android.caldedex.core.internal.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

internal class UserInfoViewModel(
    private val getUserInfoUseCase: GetUserInfo,
    private val scope: CoroutineScope = CoroutineScope(CoroutineDispatchers().Default),
) : UserInfoContract {
    /**
     * Starts at noData(), so a share clicked before the first emission is built from the
     * placeholder values.
     */
    private val _userInfoUI = MutableStateFlow(UserInfoUI.noData())
    override val userInfoUI: Flow<UserInfoUI> = _userInfoUI

    /**
     * With no replay, a share emitted while nobody collects is dropped, and emit suspends until
     * every active collector takes it.
     */
    private val shareEvents = MutableSharedFlow<ShareUserInfo>()
    override val shareUserInfo: Flow<ShareUserInfo> = shareEvents.asSharedFlow()

    init {
        scope.launch {
            getUserInfoUseCase.execute().collect {
                _userInfoUI.value = it
            }
        }
    }

    override fun onCleared() {
        // After cancellation, onShareClicked launches nothing, so no further share events are
        // emitted.
        scope.cancel()
    }

    override fun onShareClicked() {
        scope.launch {
            val sharedData = ShareUserInfo.from(_userInfoUI.value)
            shareEvents.emit(sharedData)
        }
    }
}
