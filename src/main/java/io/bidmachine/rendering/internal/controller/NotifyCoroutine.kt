/*
 * Resolves the named callback from the controller, checks it against callbackClass, and posts a
 * NotifyRunnable that carries no payload. A missing callback or a type mismatch is logged with
 * both the API name and the method name, and nothing is posted.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.utils.ThreadDispatcher
import io.bidmachine.util.ObjectCaster
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.notify(
    controller: AdPhaseControllerImpl,
    methodName: String,
    apiMethodName: String,
    callbackClass: Class<*>) {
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

    ThreadDispatcher.post(NotifyRunnable(unsafeCallback, this))
}
