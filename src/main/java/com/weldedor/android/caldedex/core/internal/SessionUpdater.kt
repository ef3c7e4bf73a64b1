package com.weldedor.android.caldedex.core.internal

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Ticks every interval while it runs (while the app is seen): each tick adds the interval to the
 * current segmentation session's active time, then hands onTick the tick's number.
 */
internal class SessionUpdater(private val sessions: CacheRegistry) {
    @Volatile
    var onTick: ((Long) -> Unit)? = null
    private var timer: ScheduledExecutorService? = null

    @Synchronized
    fun run(interval: Long, unit: TimeUnit) {
        stop()
        var iteration = 0L
        timer = Executors.newSingleThreadScheduledExecutor().apply {
            scheduleWithFixedDelay({
                sessions.getCurrentBidId().activeDuration += unit.toMillis(interval)
                onTick?.invoke(++iteration)
            }, interval, interval, unit)
        }
    }

    @Synchronized
    fun stop() {
        timer?.shutdownNow()
        timer = null
    }
}
