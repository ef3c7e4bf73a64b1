/*
 * Finds the callback named by methodName, checks it against callbackClass, and posts a
 * ResultRunnable that will deliver the string value. If the lookup fails or the type does not
 * match, the controller logs it and the function returns without posting.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.utils.ThreadDispatcher
import io.bidmachine.util.ObjectCaster
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.resolveValue(
    controller: AdPhaseControllerImpl,
    methodName: String,
    apiMethodName: String,
    callbackClass: Class<*>,
    value: String) {
    val callback = controller.findCallback(methodName)
    if (callback == null) {
        controller.logCallbackNotFound(apiMethodName, methodName)
        return
    }

    val unsafeCallback = ObjectCaster.safeCast(callbackClass, callback)
    if (unsafeCallback == null) {
        controller.logCallbackTypeMismatch(apiMethodName, methodName, callbackClass.simpleName)
        return
    }

    ThreadDispatcher.post(ResultRunnable(unsafeCallback, this, value))
}
