/*
 * Turns callback-style APIs into suspend calls by handing the callback a SafeContinuation that
 * resumes a cancellable coroutine.
 */
package com.drabenex.caldedex.core.utils

import com.drabenex.caldedex.core.utils.logging.Category
import com.weldedor.android.caldedex.core.internal.CancellableSafeContinuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Runs the wrapping on the given dispatcher and resumes the caller with the callback's result.
 */
suspend fun <T>wrapCallback(dispatcher: CoroutineContext, function: (SafeContinuation<T>) -> Unit): T {
    return withContext(dispatcher) { wrapCallback(function) }
}

suspend fun <T> wrapCallback(function: (SafeContinuation<T>) -> Unit): T {
    return suspendCancellableCoroutine { cont ->
        try {
            function(CancellableSafeContinuation(cont))
        } catch (error: Throwable) {
            // A failure while starting the callback resumes the caller with that error
            if (cont.isActive) {
                safeCall(category = Category.default) { cont.resumeWithException(error) }
            }
        }
    }
}
