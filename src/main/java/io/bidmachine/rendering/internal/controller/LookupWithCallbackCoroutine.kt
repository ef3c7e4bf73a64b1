/*
 * Finds the controller object stored under key, checks it against clazz, and posts a
 * LookupWithCallbackTask that animates it. On either failure path the controller is told first and
 * onError is called next. onDone is only handed on to the task.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.model.animation.AnimationParams
import io.bidmachine.rendering.utils.ThreadDispatcher
import io.bidmachine.util.ObjectCaster
import kotlinx.coroutines.CoroutineScope

fun CoroutineScope.lookupWithCallback(
    controller: AdPhaseControllerImpl,
    key: String,
    tag: String,
    onError: () -> Unit,
    clazz: Class<*>,
    animation: AnimationParams,
    onDone: () -> Unit,
) {
    val obj = controller.findObject(key)
    if (obj == null) {
        controller.onObjectNotFound(tag, key)
        // onError runs here so the caller learns of the failure even though no task will be
        // posted.
        onError()
        return
    }

    val result = ObjectCaster.cast(clazz, obj)
    if (result == null) {
        controller.onObjectTypeMismatch(tag, key, clazz.simpleName)
        onError()
        return
    }

    // onError is also given to the task, so it fires as well if the animation throws later.
    ThreadDispatcher.post(
        LookupWithCallbackTask(
            result,
            this, onError,
            animation, onDone,
        )
    )
}
