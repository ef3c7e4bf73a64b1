package com.weldedor.android.caldedex.core.internal

/**
 * A single suspending unit of work, so execute can only be called from a coroutine.
 */
internal interface SuspendTask {
    suspend fun execute()
}
