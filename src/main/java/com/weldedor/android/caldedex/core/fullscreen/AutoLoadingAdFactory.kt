/*
 * Assembles one AutoLoadingFullscreen per placement together with its own retry machinery. Each
 * create call builds a separate Main-dispatcher coroutine scope, a visibility-aware timer and a
 * RetryTimer over SdkConfig.secondaryRetryPolicy, so one placement's retries are scheduled apart
 * from every other placement's.
 */
package com.weldedor.android.caldedex.core.fullscreen

import com.drabenex.caldedex.core.utils.short
import com.weldedor.android.caldedex.core.internal.AppVisibilityAwareTimer
import com.weldedor.android.caldedex.core.internal.AppVisibilityProvider
import com.weldedor.android.caldedex.core.internal.RetryTimer
import com.weldedor.android.caldedex.core.internal.SdkConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.util.UUID

internal class AutoLoadingAdFactory<T>(
    private val wrapperFactory: FullscreenWrapperFactory<T>,
    private val connectivityChecker: AppVisibilityProvider,
) {
    fun create(placement: String): AutoLoadingFullscreen<T> {
        // SupervisorJob keeps one failing child coroutine from cancelling the scope's other
        // children.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        val policy = SdkConfig.secondaryRetryPolicy
        // A random label for this ad's timer, drawn anew on each create call.
        val campaignHash = UUID.randomUUID().short()
        val foregroundTimer = AppVisibilityAwareTimer(
            scope = scope,
            tag = "autoload-retry",
            label = campaignHash,
            visibilityProvider = connectivityChecker,
        )
        // The same provider serves as the timer's visibility source and as the ad's connectivity
        // check.
        val scheduler = RetryTimer(policy, foregroundTimer)
        return AutoLoadingFullscreen(wrapperFactory, placement, scheduler, connectivityChecker)
    }

}
