/*
 * Task whose onRun casts target to PlaybackComponent and releases it; a target of any other type
 * throws ClassCastException.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ControllerTask
import io.bidmachine.rendering.internal.PlaybackComponent

class ControllerITask(val target: Any) : ControllerTask {

    override fun onRun() {
        (target as PlaybackComponent).release()
    }

}
