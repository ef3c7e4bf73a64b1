package com.weldedor.android.caldedex.core.internal

import java.util.concurrent.atomic.AtomicLong

/**
 * The SDK's clock: wall-clock milliseconds, ids that rise with each call, and a stopwatch.
 */
open class Clock : Clock2 {
    private val lastId = AtomicLong()

    override fun now(): Long = System.currentTimeMillis()

    fun currentTimeMillis(): Long = now()

    @Volatile
    private var startedAt = 0L

    /** Starts measuring the time that [elapsed] gives. */
    fun start() {
        startedAt = now()
    }

    /** The milliseconds since [start]. */
    fun elapsed(): Long = now() - startedAt

    /** An id above every earlier one: the current time, or one more than the last id. */
    fun nextId(): Long = lastId.updateAndGet { maxOf(it + 1, now()) }
}
