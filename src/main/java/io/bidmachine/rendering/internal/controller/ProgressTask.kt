/*
 * When run, casts target to ProgressListener and calls onProgress with progress, even when
 * progress is null.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ControllerTask
import io.bidmachine.rendering.internal.ProgressListener
import kotlinx.coroutines.CoroutineScope

class ProgressTask(
    val target: Any,
    val scope: CoroutineScope,
    val progress: Int?
) : ControllerTask {

    override fun onRun() {
        (target as ProgressListener).onProgress(progress)
    }
}
