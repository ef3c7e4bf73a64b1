package com.weldedor.android.caldedex.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The returned Job lets the caller cancel or join the retry.
 */
private fun Initialize.retryUnconvertedPurchases(scope: CoroutineScope): Job {
    return scope.launch {
        retrier.retryPurchases()
    }
}
