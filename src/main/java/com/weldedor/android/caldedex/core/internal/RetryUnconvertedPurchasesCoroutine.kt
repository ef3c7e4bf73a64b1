package com.weldedor.android.caldedex.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Notifies again the stored purchases that have no USD amount yet; the returned Job lets the caller
 * cancel or join the retry.
 */
internal fun Initialize.retryUnconvertedPurchases(scope: CoroutineScope): Job {
    return scope.launch {
        retrier.retryUnconvertedPurchases()
    }
}
