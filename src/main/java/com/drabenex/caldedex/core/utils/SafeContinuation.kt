package com.drabenex.caldedex.core.utils

/**
 * A continuation a callback may resume from any thread; only the first resume counts.
 */
interface SafeContinuation<T> {
    fun resume(value: T)
}
