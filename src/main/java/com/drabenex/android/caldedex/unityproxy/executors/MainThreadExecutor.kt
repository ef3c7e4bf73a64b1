/*
 * Posts each runnable to the main looper, so it runs later on the Android UI thread.
 */
package com.drabenex.android.caldedex.unityproxy.executors

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object MainThreadExecutor : Executor {

    private val handler = Handler(Looper.getMainLooper())

    override fun execute(runnable: Runnable) {
        handler.post(runnable)
    }
}
