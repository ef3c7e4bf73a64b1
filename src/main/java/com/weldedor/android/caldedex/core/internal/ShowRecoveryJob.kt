package com.weldedor.android.caldedex.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Waits out the rest of the detector's show delay, then reports a "show"
 * timeout on the detector's event context and invokes its show callback.
 */
internal class ShowRecoveryJob(
    private val detector: FullscreenEventTimeoutDetector,
    private val clock: Clock,
    private val showClock: Clock,
) {
    suspend fun run(scope: CoroutineScope) {
        // Waits only for what is left of the show delay, e.g. 5000 − 3200 = 1800 ms. A negative
        // result makes delay return at once.
        val remaining = detector.showDelayMs - detector.showTimer.elapsedMillis()
        delay(remaining)
        // Stops here if the scope was cancelled during the wait, before any timeout is reported.
        scope.ensureActive()
        val startUtcMillis = clock.now()
        withContext(detector.dispatchers.eventContext.value) {
            detector.checkTimeout(showClock, startUtcMillis, detector.showDelayMs, "show")
            detector.showCallback?.invoke()
        }
    }
}
