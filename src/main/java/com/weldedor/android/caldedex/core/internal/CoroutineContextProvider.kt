package com.weldedor.android.caldedex.core.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Contexts handed to the SDK's services: context is where callbacks reach the app (the main
 * thread), IO is for blocking work.
 */
class CoroutineContextProvider {
    val context: Lazy<CoroutineContext> = lazy { Dispatchers.Main }

    fun get(): CoroutineContext = context.value
    val coroutineContext: Lazy<CoroutineContext> = lazy { SupervisorJob() + Dispatchers.Default }
    /** Where the debugging suite's view models run, beside the views they feed. */
    val viewModelContext: Lazy<CoroutineContext> = lazy { SupervisorJob() + Dispatchers.Main }
    val workContext: Lazy<CoroutineContext> = lazy { SupervisorJob() + Dispatchers.Default }
    /** Where the debugging suite's screens collect, on the main thread. */
    val activityContext: Lazy<CoroutineContext> = lazy { SupervisorJob() + Dispatchers.Main }
    @get:JvmName("getIODispatcher")
    val IO: CoroutineContext = Dispatchers.IO
    val Main: CoroutineContext = Dispatchers.Main
}
