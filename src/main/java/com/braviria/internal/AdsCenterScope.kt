/*
 * Bundles the ads cache manager with a coroutine scope whose SupervisorJob stops one failed child
 * from cancelling the others, and runs work on the low-priority dispatcher.
 */
package com.braviria.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

class AdsCenterScope(
    val repository: AdsCacheManager,
) : CoroutineScope {
    override val coroutineContext: CoroutineContext =
        SupervisorJob() +
                CoroutineName("AdsCenter") +
                HashUtils.lowPriorityDispatcher
}
