/*
 * Task that refreshes its target as a ContentRefreshable when run; a target of any other type
 * throws ClassCastException.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ContentRefreshable
import io.bidmachine.rendering.internal.ControllerTask

class ViewRefreshTaskD(val target: Any) : ControllerTask {

    override fun onRun() {
        (target as ContentRefreshable).refresh()
    }

}
