/*
 * Wraps a SuspendAction so each run call suspends through one execute.
 */
package com.weldedor.android.caldedex.core.internal

internal class WaterfallLoadInstanceJob(private val instanceLoader: SuspendAction) {
    suspend fun run() {
        instanceLoader.execute()
    }
}
