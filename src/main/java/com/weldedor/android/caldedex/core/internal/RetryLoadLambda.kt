/*
 * Suspend function object that runs the filler's fillSlots inside its loadLock.withPermit block.
 */
package com.weldedor.android.caldedex.core.internal

internal class RetryLoadLambda(private val filler: AdRepositoryFillerServiceDefault) :
    suspend () -> Unit {
    override suspend fun invoke() {
        filler.loadLock.withPermit("") {
            filler.fillSlots()
        }
    }
}
