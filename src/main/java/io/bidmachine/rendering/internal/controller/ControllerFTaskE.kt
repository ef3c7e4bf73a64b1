/*
 * On run, casts target to MediaController and resumes it; a target of another type throws
 * ClassCastException there.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ControllerTask
import io.bidmachine.rendering.internal.MediaController

class ControllerFTaskE(val target: Any) : ControllerTask {

    override fun onRun() {
        (target as MediaController).resume()
    }

}
