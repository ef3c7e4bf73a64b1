/*
 * Looks up the object registered with the controller under key, checks it against clazz, and posts
 * an AdEventTask that delivers an error and the model state to that object.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.model.AdModelState
import io.bidmachine.rendering.utils.ThreadDispatcher
import io.bidmachine.util.ErrorFactory
import io.bidmachine.util.ObjectCaster
import kotlinx.coroutines.CoroutineScope

fun CoroutineScope.reportAdEvent(
    controller: AdPhaseControllerImpl,
    key: String,
    tag: String,
    clazz: Class<*>,
    errorFactory: ErrorFactory,
    modelState: AdModelState,
) {
    val obj = controller.findObject(key)
    if (obj == null) {
        controller.onObjectNotFound(tag, key)
        return
    }

    // A null cast result is reported as a type mismatch using clazz.simpleName, and no task is
    // posted.
    val result = ObjectCaster.cast(clazz, obj)
    if (result == null) {
        controller.onObjectTypeMismatch(tag, key, clazz.simpleName)
        return
    }

    ThreadDispatcher.post(AdEventTask(result, this, errorFactory, modelState))
}
