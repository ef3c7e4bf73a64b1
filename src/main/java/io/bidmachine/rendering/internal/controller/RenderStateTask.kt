/*
 * When run, casts target to ViewStateHandler and calls updateState with flag; a target of another
 * type throws ClassCastException.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ControllerTask
import io.bidmachine.rendering.utils.ViewStateHandler
import kotlinx.coroutines.CoroutineScope

class RenderStateTask(
    val target: Any,
    val scope: CoroutineScope,
    val flag: Boolean
) : ControllerTask {

    override fun onRun() {
        (target as ViewStateHandler).updateState(flag)
    }
}
