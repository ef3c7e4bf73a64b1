package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.SafeContinuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Resumes the wrapped coroutine once, while it is still waiting; later or late resumes (after a
 * cancel) are dropped.
 */
internal class CancellableSafeContinuation<T>(private val continuation: CancellableContinuation<T>) : SafeContinuation<T> {
    override fun resume(value: T) {
        if (continuation.isActive) {
            try {
                continuation.resume(value)
            } catch (_: IllegalStateException) {
                // Another thread resumed it first.
            }
        }
    }
}
