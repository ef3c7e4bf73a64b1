/*
 * Gates the registered retry timers on app state. It is run if the app is in the foreground and
 * either network-aware retry is toggled off or the network is available. Lifecycle and network
 * flows update the cached flags and reapply the gate to every timer in retryTasks.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.CaldeDexToggles
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class RetryService(
    tickSource: TickSource,
    dispatchers: CoroutineDispatchers,
    appVisibilityProvider: AppVisibilityProvider,
    val logListener: ((String) -> Unit)? = null
) {

    /**
     * The flow collectors run on the event context, while scope, on the timer context, is exposed
     * for callers.
     */
    private val flowScope = CoroutineScope(SupervisorJob() + dispatchers.eventContext.value)
    val scope = CoroutineScope(SupervisorJob() + dispatchers.timerContext.value)
    /**
     * This flag stays true until the lifecycle flow emits. A network flag is read once at
     * construction.
     */
    private var isForeground: Boolean = true
    private var isNetworkAvailable: Boolean = appVisibilityProvider.isNetworkAvailable()
    /**
     * A copy-on-write list lets timers be added while applyRetryState iterates over them.
     */
    val retryTasks = CopyOnWriteArrayList<Timer>()

    init {
        tickSource.appLifecycleState
            .onEach {
                isForeground = it != AppLifecycleState.Background
                applyRetryState()
            }.launchIn(flowScope)

        appVisibilityProvider.networkChanges()
            .onEach { isAvailable ->
                isNetworkAvailable = isAvailable
                applyRetryState()
            }.launchIn(flowScope)
    }

    private fun applyRetryState() {
        // For example, a foreground app that is offline with the toggle off still runs, while any
        // background state disables every timer.
        val shouldRun = isForeground &&
            (!CaldeDexToggles.isNetworkAwareRetryEnabled || isNetworkAvailable)

        retryTasks.forEach { timer ->
            if (shouldRun) {
                timer.enabled = true
                // Only timers with no active job and a stored task are rescheduled, using the time
                // they had left.
                if (timer.job?.isActive != true) {
                    timer.task?.let { task ->
                        timer.schedule(
                            timer.remainingMillis.get(),
                            task
                        )
                    }
                }
            } else {
                // Disabled timers have their job cancelled, but their task and remaining time are
                // left in place for the next resume.
                timer.enabled = false
                timer.job?.cancel()
            }
        }
    }
}
