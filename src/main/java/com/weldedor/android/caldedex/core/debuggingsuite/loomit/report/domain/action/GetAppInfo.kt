/*
 * Turns the repository's stream of app details into a stream of AppInfoUI values, one per emitted
 * details value. A null emission yields the noData placeholder rather than an empty or failing
 * stream.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.action

import android.content.Context
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.appinfo.presentation.AppInfoUI
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

internal class GetAppInfo(
    private val context: Context,
    private val repository: DebuggingSuiteRepository
) {
    fun execute(): Flow<AppInfoUI> {
        return repository.appDetails
            .flatMapLatest { details ->
                if (details == null) {
                    flowOf(AppInfoUI.noData())
                } else {
                    // The SDK version is a fixed literal, not taken from the details. The Unity
                    // package value is queried from the repository with the context again on every
                    // emission.
                    flowOf(
                        AppInfoUI(
                            appKey = details.appKey,
                            sdkVersion = "1.171.0",
                            bundleId = details.bundleId,
                            appVersion = details.appVersion,
                            unityPackageVersion = repository.getUnityPackageManager(context)
                        )
                    )
                }
            }
    }
}
