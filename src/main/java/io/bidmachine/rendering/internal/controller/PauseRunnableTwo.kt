/*
 * Controller task that holds a playback component and calls pause on it when the task runs.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ControllerTask
import io.bidmachine.rendering.internal.PlaybackComponent

internal class PauseRunnableTwo(private val playback: PlaybackComponent): ControllerTask {
    override fun onRun() {
        playback.pause()
    }
}
