package com.weldedor.android.caldedex.core.internal

/**
Contract for an action that may suspend while it runs.
 */
fun interface SuspendAction {
    /**
     * Runs the action; it can only be called from a coroutine.
     */
    suspend fun execute()
}
