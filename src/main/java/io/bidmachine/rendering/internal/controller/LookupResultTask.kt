/*
 * When run, casts target to AdStateListener and passes flag to onStateChanged; a target of another
 * type throws ClassCastException.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.AdStateListener
import io.bidmachine.rendering.internal.ControllerTask
import kotlinx.coroutines.CoroutineScope

class LookupResultTask(
    val target: Any,
    val scope: CoroutineScope,
    val flag: Boolean
) : ControllerTask {

    override fun onRun() {
        (target as AdStateListener).onStateChanged(flag)
    }

}
