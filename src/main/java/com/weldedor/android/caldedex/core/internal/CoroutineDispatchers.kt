/*
 * Each Lazy below is built at most once per instance, so two instances hand out separate
 * SupervisorJobs.
 */
package com.weldedor.android.caldedex.core.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The SDK's coroutine contexts: plain dispatchers, and the contexts its services run in, each
 * made on first use.
 */
class CoroutineDispatchers {
    val io: CoroutineContext = Dispatchers.IO
    val main: CoroutineContext = Dispatchers.Main
    val default: CoroutineContext = Dispatchers.Default
    /**
     * JvmName is needed because this getter and the getter of default would both be named
     * getDefault on the JVM.
     */
    @get:JvmName("getDefaultDispatcher")
    val Default: CoroutineContext = Dispatchers.Default
    val context: Lazy<CoroutineContext> = lazy { Dispatchers.Main }
    /**
     * Each of these contexts has its own SupervisorJob: a failing child does not cancel its
     * siblings, and cancelling one context's job leaves the others running.
     */
    val coroutineContext: Lazy<CoroutineContext> = lazy { SupervisorJob() + Dispatchers.Default }
    val workContext: Lazy<CoroutineContext> = lazy { SupervisorJob() + Dispatchers.Default }
    val eventContext: Lazy<CoroutineContext> = lazy { SupervisorJob() + Dispatchers.IO }
    val timerContext: Lazy<CoroutineContext> = lazy { SupervisorJob() + Dispatchers.Default }
    val pollingContext: Lazy<CoroutineContext> = lazy { SupervisorJob() + Dispatchers.Default }
    val backgroundContext: Lazy<CoroutineContext> = lazy { SupervisorJob() + Dispatchers.IO }
}
