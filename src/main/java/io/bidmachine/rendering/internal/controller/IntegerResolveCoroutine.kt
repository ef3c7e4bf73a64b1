/*
 * Looks up a controller callback by method name, checks it against the given class, and posts an
 * IntegerCallbackRunnable carrying the value. If either step fails, it is logged and the call ends
 * with nothing posted.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.utils.ThreadDispatcher
import io.bidmachine.util.ObjectCaster
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.resolveInteger(
    controller: AdPhaseControllerImpl,
    methodName: String,
    apiMethodName: String,
    callbackClass: Class<*>,
    value: Int?) {
    val callback = controller.findCallback(methodName)
    if (callback == null) {
        controller.logCallbackNotFound(apiMethodName, methodName)
        return
    }

    // A null result from safeCast is reported as a type mismatch using the class's simple name.
    val unsafeCallback = ObjectCaster.safeCast(callbackClass, callback)
    if (unsafeCallback == null) {
        controller.logCallbackTypeMismatch(apiMethodName, methodName, callbackClass.simpleName)
        return
    }

    ThreadDispatcher.post(IntegerCallbackRunnable(unsafeCallback, this, value))
}
