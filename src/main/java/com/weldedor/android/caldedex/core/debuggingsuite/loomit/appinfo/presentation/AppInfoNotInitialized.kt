/*
 * Stands in for the app info contract when nothing can be loaded, so a screen can bind to it
 * without null checks.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.appinfo.presentation

import com.weldedor.android.caldedex.core.debuggingsuite.loomit.appinfo.domain.ShareAppInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

class AppInfoNotInitialized : AppInfoContract {
    override fun onShareClicked() {}
    override fun onCleared() {}
    /**
     * Emits the placeholder once and completes, so a collector ends right after.
     */
    override val appInfoUI: Flow<AppInfoUI> =
        flowOf(AppInfoUI.noData())
    /**
     * Completes with no items, so share clicks never produce anything to share.
     */
    override val shareAppInfo: Flow<ShareAppInfo> =
        emptyFlow()
}
