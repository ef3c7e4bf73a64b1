/*
 * Controller task holding a string result. When it runs, it casts the target to ResultCallback and
 * passes the value to onResult.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ControllerTask
import io.bidmachine.rendering.internal.ResultCallback
import kotlinx.coroutines.CoroutineScope

internal class ResultRunnable(
    private val target: Any,
    private val scope: CoroutineScope,
    private val value: String): ControllerTask {

    override fun onRun() {
        (target as ResultCallback).onResult(value)
    }
}
