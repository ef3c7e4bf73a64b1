package com.weldedor.android.caldedex.core.internal

/**
 * Suspending, so it must be called from a coroutine or another suspend function.
 */
internal interface RequestSender {
    /**
     * Sends the given [jsonPayload].
     */
    suspend fun send(jsonPayload: String, attempt: Int)
}
