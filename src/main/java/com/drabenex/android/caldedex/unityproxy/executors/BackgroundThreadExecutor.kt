/*
 * Runs submitted tasks one at a time, in submission order, on a single shared worker thread.
 */
package com.drabenex.android.caldedex.unityproxy.executors

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object BackgroundThreadExecutor : Executor {

    private val executor = Executors.newSingleThreadExecutor()

    override fun execute(command: Runnable) {
        executor.execute(command)
    }
}
