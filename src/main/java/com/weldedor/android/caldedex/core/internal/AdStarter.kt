/*
 * Declares two suspending start entry points, single and block, plus a flag reporting whether the
 * implementation is running.
 */
package com.weldedor.android.caldedex.core.internal

interface AdStarter {
    val isRunning: Boolean

    suspend fun start()

    suspend fun startBlock()
}
