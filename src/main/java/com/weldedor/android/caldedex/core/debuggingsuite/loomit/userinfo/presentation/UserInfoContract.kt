/*
 * Declares what the user-info debug screen observes (display state, share events) and the share
 * and teardown callbacks it invokes.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.userinfo.presentation

import com.weldedor.android.caldedex.core.debuggingsuite.loomit.userinfo.domain.ShareUserInfo
import kotlinx.coroutines.flow.Flow

internal interface UserInfoContract {
    val userInfoUI: Flow<UserInfoUI>
    val shareUserInfo: Flow<ShareUserInfo>
    fun onShareClicked()
    fun onCleared()
}
