package com.weldedor.android.caldedex.core.internal

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * With the deferred start, the ad repositories' fills wait here until the networks of the init
 * answer were started; start runs them once.
 */
internal object AdRepositoryStarter {
    private val pending = ConcurrentLinkedQueue<suspend () -> Unit>()

    fun defer(fill: suspend () -> Unit) {
        pending.add(fill)
    }

    suspend fun start() {
        while (true) {
            val fill = pending.poll() ?: return
            fill()
        }
    }
}
