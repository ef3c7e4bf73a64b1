/*
 * Keeps the latest network info from GetNetworksInfo in a StateFlow and turns share clicks into
 * one-off ShareInfo events. Collection starts in init on the given scope. onShareClicked builds
 * ShareInfo from whatever state value is current at that moment. onCleared cancels the scope,
 * which stops collection and any pending share emission, and later launches on it do not run.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.x3m.report.presentation

import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.ShareInfo
import com.weldedor.android.caldedex.core.debuggingsuite.x3m.report.domain.action.GetNetworksInfo
import com.weldedor.android.caldedex.core.internal.CoroutineContextProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

internal class X3MIntegrationReportViewModel(
    private val networksInfoAction: GetNetworksInfo,
    private val scope: CoroutineScope = CoroutineScope(CoroutineContextProvider().coroutineContext.value),
) : IntegrationReportContract {

    /**
     * Starts at SdkNotInitialized, so subscribers see that value until the action first emits.
     */
    private val networkInfoState: MutableStateFlow<NetworkInfo> =
        MutableStateFlow(NetworkInfo.SdkNotInitialized)
    override val networkInfo: StateFlow<NetworkInfo> = networkInfoState

    /**
     * With no replay and no buffer, an event emitted while nobody collects is dropped, and emit
     * suspends until every current subscriber takes it.
     */
    private val shareInfoEvents = MutableSharedFlow<ShareInfo>()
    override val shareInfo: SharedFlow<ShareInfo> = shareInfoEvents.asSharedFlow()

    init {
        scope.launch {
            networksInfoAction.execute().collect { networkInfo ->
                networkInfoState.value = networkInfo
            }
        }
    }

    override fun onCleared() {
        scope.cancel()
    }

    override fun onShareClicked() {
        scope.launch {
            val networkInfo = networkInfoState.value
            val shareInfo = ShareInfo.from(networkInfo)

            shareInfoEvents.emit(shareInfo)
        }
    }
}
