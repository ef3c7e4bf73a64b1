package com.weldedor.android.caldedex.core.nativeads

import com.weldedor.android.caldedex.core.internal.AppVisibilityAwareTimer
import com.weldedor.android.caldedex.core.internal.AppVisibilityProvider
import com.weldedor.android.caldedex.core.internal.MonotonicClock
import com.weldedor.android.caldedex.core.internal.RetryBackoff
import com.weldedor.android.caldedex.core.internal.SdkConfig
import com.weldedor.android.caldedex.core.internal.TimerFactory

/**
 * All wrappers share one event notifier, but each gets its own RetryBackoff and timer, so
 * placements retry independently.
 */
internal class NativeWrapperFactory(
    private val eventNotifier: NativeEventNotifier,
    private val timerFactory: TimerFactory = MonotonicClock(),
    private val appVisibilityProvider: AppVisibilityProvider,
) {
    fun create(placementId: String): NativeWrapper {
        return NativeWrapper(
            eventNotifier = eventNotifier,
            placementId = placementId,
            retryTimer = RetryBackoff(
                initialDelay = SdkConfig.initialRetryDelay,
                timer = AppVisibilityAwareTimer(
                    tag = "Native-SI-Retry",
                    baseTimer = timerFactory.createTimer(),
                    appVisibilityProvider = appVisibilityProvider
                )
            )
        )
    }
}
