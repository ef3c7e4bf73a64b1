/*
 * Blocks the calling thread for the given milliseconds by running a coroutine delay inside
 * runBlocking.
 */
package com.weldedor.android.caldedex.core.internal

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

internal class SleepMillisDefault : SleepMillis {
    override fun invoke(millis: Long) {
        runBlocking {
            delay(millis)
        }
    }
}
