/*
 * Implements the report contract with fixed output: networkInfo emits
 * NetworkInfo.SdkNotInitialized once and completes, and both callbacks do nothing, so a share
 * click produces nothing.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.x3m.report.presentation

import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.ShareInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

internal class X3MIntegrationReportNotInitialized : IntegrationReportContract {

    override fun onCleared() {
        // no-op
    }

    override fun onShareClicked() {
        // no-op
    }

    override val networkInfo: Flow<NetworkInfo> = flowOf(NetworkInfo.SdkNotInitialized)
    /**
     * An empty flow completes at once, so collectors never receive a ShareInfo from this class.
     */
    override val shareInfo: Flow<ShareInfo> = emptyFlow()
}
