/*
 * When run, casts target to AdformView and starts its animation with false and the given
 * parameters, passing onDone through as the completion callback.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ControllerTask
import io.bidmachine.rendering.internal.adform.AdformView
import io.bidmachine.rendering.model.animation.AnimationParams
import kotlinx.coroutines.CoroutineScope

class LookupWithCallbackTask(
    val target: Any,
    val scope: CoroutineScope,
    val onError: () -> Unit,
    val animation: AnimationParams,
    val onDone: () -> Unit,
) : ControllerTask {

    override fun onRun() {
        // Any throwable from the cast or from animate reaches the catch below, including a
        // ClassCastException for a target that is not an AdformView.
        try {
            (target as AdformView).animate(false, animation, onDone)
        } catch (throwable: Throwable) {
            // Notify the error callback, ignoring its own failures, then rethrow the original error
            runCatching { onError() }
            throw throwable
        }
    }
}
