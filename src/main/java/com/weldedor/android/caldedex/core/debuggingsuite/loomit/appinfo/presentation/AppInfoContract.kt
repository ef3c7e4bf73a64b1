/*
 * Declares what an app info screen can observe (current UI state and share events) and the calls
 * it makes back: share clicks and teardown.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.appinfo.presentation

import com.weldedor.android.caldedex.core.debuggingsuite.loomit.appinfo.domain.ShareAppInfo
import kotlinx.coroutines.flow.Flow

interface AppInfoContract {
    fun onShareClicked()
    fun onCleared()
    val appInfoUI: Flow<AppInfoUI>
    val shareAppInfo: Flow<ShareAppInfo>
}
