/*
 * When run, treats target as an AdStateListener and passes it modelState with an error from
 * errorFactory; create() is called at run time, not when the task is built.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.AdStateListener
import io.bidmachine.rendering.internal.ControllerTask
import io.bidmachine.rendering.model.AdModelState
import io.bidmachine.util.ErrorFactory
import kotlinx.coroutines.CoroutineScope

class AdEventTask(
    val target: Any,
    val scope: CoroutineScope,
    val errorFactory: ErrorFactory,
    val modelState: AdModelState
) : ControllerTask {

    override fun onRun() {
        (target as AdStateListener).onEvent(errorFactory.create(), modelState)
    }
}
