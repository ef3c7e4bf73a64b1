/*
 * Runs as a controller task that casts its target to ProgressListener and passes it the stored
 * integer, which may be null.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ProgressListener
import io.bidmachine.rendering.internal.ControllerTask
import kotlinx.coroutines.CoroutineScope

internal class IntegerCallbackRunnable(
    private val target: Any,
    private val scope: CoroutineScope,
    private val value: Int?): ControllerTask {

    override fun onRun() {
        (target as ProgressListener).onProgress(value)
    }
}
