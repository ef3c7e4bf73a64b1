/*
 * Runs a FullscreenCreativeDetectCoroutine for one activity on the context held by the detector's
 * dispatchers; run suspends until that coroutine's run returns.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Activity
import kotlinx.coroutines.withContext

internal class DetectCreativeInActivityJob(
    private val detector: FullscreenCreativeDetector,
    private val activity: Activity,
) {

    suspend fun run() {
        withContext(detector.dispatchers.context.value) {
            FullscreenCreativeDetectCoroutine(activity, detector).run()
        }
    }
}
