package com.weldedor.android.caldedex.core.internal

import java.util.UUID

/**
 * The current segmentation session as the behavioral stats read it: its key, and its window from
 * its start (when this is made) up to now.
 */
internal class CurrentSessionWindow(private val clock: Clock2, sessionKey: String = UUID.randomUUID().toString()) {
    class Window(val startTime: Long, val endTime: Long)

    class Config(val sessionKey: String)

    val config = Config(sessionKey)

    private val startTime = clock.now()

    fun window() = Window(startTime, clock.now())
}
