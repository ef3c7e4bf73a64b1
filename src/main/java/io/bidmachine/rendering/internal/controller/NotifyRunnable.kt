/*
 * Controller task that, when run, casts its target to NotifyCallback and calls onNotify with no
 * arguments.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ControllerTask
import io.bidmachine.rendering.utils.NotifyCallback
import kotlinx.coroutines.CoroutineScope

internal class NotifyRunnable(
    private val target: Any,
    private val scope: CoroutineScope): ControllerTask {

    override fun onRun() {
        (target as NotifyCallback).onNotify()
    }
}
