/*
 * Builds one NativeWrapper per placement id. Each wrapper gets a RetryTimer driven by
 * SdkConfig.secondaryRetryPolicy and an AppVisibilityAwareTimer labelled with the placement id and
 * tied to the app-visibility provider.
 */
package com.weldedor.android.caldedex.core.nativeads

import com.weldedor.android.caldedex.core.internal.AppVisibilityAwareTimer
import com.weldedor.android.caldedex.core.internal.AppVisibilityProvider
import com.weldedor.android.caldedex.core.internal.RetryTimer
import com.weldedor.android.caldedex.core.internal.SdkConfig

/**
 * All wrappers share one event notifier, but each gets its own RetryTimer and timer, so
 * placements retry independently.
 */
internal class NativeWrapperFactory(
    private val eventNotifier: NativeEventNotifier,
    private val appVisibilityProvider: AppVisibilityProvider,
) {
    /**
     * Each call returns a new wrapper with its own Native instance, even for a placement id used
     * before. The wrapper does not load on its own, so callers must call load() before it can
     * become ready.
     */
    fun create(placementId: String): NativeWrapper {
        return NativeWrapper(
            eventNotifier = eventNotifier,
            placementId = placementId,
            retryTimer = RetryTimer(
                SdkConfig.secondaryRetryPolicy,
                AppVisibilityAwareTimer(
                    tag = "Native-SI-Retry",
                    label = placementId,
                    visibilityProvider = appVisibilityProvider
                )
            )
        )
    }
}
