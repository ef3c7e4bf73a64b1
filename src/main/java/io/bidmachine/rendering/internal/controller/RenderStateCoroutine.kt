/*
 * Looks up the object under key and, once ObjectCaster accepts it for clazz, posts a
 * RenderStateTask carrying flag. A failed lookup or cast only notifies the controller with tag and
 * key.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.utils.ThreadDispatcher
import io.bidmachine.util.ObjectCaster
import kotlinx.coroutines.CoroutineScope

fun CoroutineScope.renderState(
    controller: AdPhaseControllerImpl,
    key: String,
    tag: String,
    clazz: Class<*>,
    flag: Boolean,
) {
    val obj = controller.findObject(key)
    if (obj == null) {
        controller.onObjectNotFound(tag, key)
        return
    }

    val result = ObjectCaster.cast(clazz, obj)
    if (result == null) {
        controller.onObjectTypeMismatch(tag, key, clazz.simpleName)
        return
    }

    ThreadDispatcher.post(RenderStateTask(result, this, flag))
}
