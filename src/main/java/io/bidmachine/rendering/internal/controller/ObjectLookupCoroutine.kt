/*
 * Finds the object registered under key and checks it against clazz via ObjectCaster. If both
 * steps succeed, it posts a LookupResultTask carrying flag. A missing object or a null cast result
 * is reported to the controller with tag and key, and nothing is posted.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.utils.ThreadDispatcher
import io.bidmachine.util.ObjectCaster
import kotlinx.coroutines.CoroutineScope

fun CoroutineScope.lookupObject(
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

    ThreadDispatcher.post(LookupResultTask(result, this, flag))
}
