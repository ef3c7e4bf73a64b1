package com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.inline

import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.TestLoadParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A test ad's load: after the load time, fails with the configured load error, if any, or loads.
 * Both are reported on the main thread.
 */
internal class TestBannerBehavior(
    private val params: TestLoadParams,
    private val onLoaded: () -> Unit,
    private val onFailed: (AdapterLoadError) -> Unit,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun load() {
        scope.launch {
            delay(params.loadTime)
            if (params.loadErrorCode != null || !params.loadErrorName.isNullOrBlank()) {
                onFailed(AdapterLoadError.RequestFailed(params.loadErrorCode, params.loadErrorName))
            } else {
                onLoaded()
            }
        }
    }

    /** Cancels a pending load; nothing is reported afterwards. */
    fun destroy() {
        scope.cancel()
    }
}
