/*
 * Runs tagged suspend blocks one at a time behind a single shared permit, and logs acquire,
 * release and errors under the tag.
 */
package com.weldedor.android.caldedex.core.internal

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Controls access to a block of code by using a semaphore. Only 1 task can be executed at a time.
 */
internal class GlobalSemaphoreServiceDefault : GlobalSemaphoreService {

    private val semaphore = Semaphore(permits = 1)

    override suspend operator fun invoke(tag: String, block: suspend () -> Unit) {
        // This is logged before waiting, so the count shown can be 0 while another block holds the
        // permit.
        logDebug("$tag(semaphore)") {
            "acquire ${block.hashCode()} with ${semaphore.availablePermits} of 1 permits"
        }
        semaphore.withPermit {
            try {
                block()
            } catch (e: Throwable) {
                // Cancellation is rethrown so the caller's coroutine still stops; any other error
                // is logged and swallowed, and withPermit still returns the permit.
                if (e is CancellationException) throw e
                logError("$tag(semaphore)") {
                    "error executing ${block.hashCode()}: ${e.message}"
                }
            } finally {
                // This still runs inside withPermit, so the count logged here is 0 of 1; the
                // permit is returned after this log.
                logDebug("$tag(semaphore)") {
                    "release ${block.hashCode()} with ${semaphore.availablePermits} of 1 permits"
                }
            }
        }
    }
}
