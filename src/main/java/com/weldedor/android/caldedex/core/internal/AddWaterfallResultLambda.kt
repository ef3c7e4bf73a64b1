/*
 * Records one waterfall result in two places. Its ecpm is appended to an in-memory sample queue
 * for its placement, and that queue is capped at 100 entries. If the owner has a local store, the
 * result is then persisted on that store's coroutine context. Failures other than cancellation are
 * logged and swallowed.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.SafeCallMessage
import com.drabenex.caldedex.core.utils.SafeCallStackTrace
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.withContext

internal class AddWaterfallResultLambda(
    private val owner: StatsRepositoryDefault,
    private val result: StatsWaterfallResult

) {
    suspend operator fun invoke(): Any? {
        // Each placement id gets its own queue the first time it is seen; later results for that
        // placement reuse it.
        val ecpms = owner.storage.floatSamples.getOrPut(result.placementId) { ConcurrentLinkedQueue() }
        ecpms.add(result.ecpm)
        val maxQueueLen = 100
        // Add first, then trim: when the queue reaches 101 elements, one poll drops the oldest and
        // leaves 100.
        if (ecpms.size > maxQueueLen) {
            ecpms.poll()
        }

        val category = Category.Default
        try {
            // With no local store this returns null instead of Unit, and the ecpm sample has still
            // been kept.
            val store = owner.localStore ?: return null
            withContext(store.context) {
                addWaterfallResult(result, store)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            CaldeDexLogger.warning(category, SafeCallMessage(e))
            CaldeDexLogger.debug(category, SafeCallStackTrace(e))
        }
        // Unit is returned whenever a store existed, even if persisting it failed and was logged.
        return Unit
    }
}
