/*
 * Defines what the integration report screen observes, a network-info stream and a share-info
 * stream, plus the calls it makes when cleared and when share is clicked.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.x3m.report.presentation

import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.ShareInfo
import kotlinx.coroutines.flow.Flow

internal interface IntegrationReportContract {
    val networkInfo: Flow<NetworkInfo>
    val shareInfo: Flow<ShareInfo>

    fun onCleared()
    fun onShareClicked()
}
