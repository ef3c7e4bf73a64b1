/*
 * Records which startup and session-tracking events have happened, and reports a failure when an
 * expected follow-up event does not arrive in time. Each "started" event sets its flag and posts a
 * watchdog Runnable on a main-looper Handler, using the delay from the matching
 * SelfDiagnostics.Tests entry. The matching "finished" event removes that Runnable. If the delay
 * runs out first, the Runnable takes a snapshot of all flags and passes it to
 * onTestFailedListener. Finish events must come after their start events, because removing a
 * Runnable that has not been posted yet has no effect.
 */
package games.my.mrgs.internal.diagnostics

import android.os.Handler
import android.os.Looper

import androidx.annotation.RestrictTo

import games.my.mrgs.internal.lifecycle.LifecycleWatcher

/**
 * onTestFailedListener receives the failed test, a message and a nested map of state at failure
 * time; the Handler is bound to the main looper, so it runs on the main thread.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class CoreDiagnostic(
    val onTestFailedListener: (SelfDiagnostics.Tests, String, MutableMap<String, Any>) -> Unit
) {

    private var checkRunner = Handler(Looper.getMainLooper())

    /**
     * These flags only ever go from false to true in this class, so a snapshot shows every event
     * seen since construction.
     */
    private var isInitProviderCalled = false
    private var isInitProviderInitializedWatcher = false
    private var isInitProviderCalledWithApp = false
    private var noWatcherMissedEvent = false
    private var hasWatcherMissedOneEvent = false
    private var hasWatcherMissedTwoEvents = false
    private var hasWatcherMissedEventBlocked = false
    private var isCoreInitializationCalled = false
    private var isCoreInitializationFinished = false
    private var isSubscribeOnLifecycleCalled = false
    private var isOnAppStartCalled = false
    private var isOnActivityResumeCalled = false
    private var isApplicationRunCalled = false
    private var isApplicationRunWithDeviceIdCalled = false
    private var isApplicationRunRequestCalled = false
    private var isApplicationRunResponseSuccess = false
    private var isApplicationRunResponseFailed = false

    private val testApplicationRun = Runnable {
        testApplicationRunFailed()
    }

    private val testCoreInitialization = Runnable {
        testCoreInitializationFailed()
    }

    private val testSubscribeOnLifecycle = Runnable {
        testSubscribeOnLifecycleFailed()
    }

    /**
     * response is added only when it is neither null nor empty; the watchdog calls this with the
     * default null.
     */
    private fun testApplicationRunFailed(response: String? = null) {
        val test = SelfDiagnostics.Tests.APPLICATION_RUN
        val diagnostic = collectDiagnostic()

        response?.let {
            if (it.isNotEmpty()) {
                diagnostic["application_run_server_response"] = it
            }
        }

        onTestFailedListener(test, "applicationRun was not sent", diagnostic)
    }

    private fun testCoreInitializationFailed() {
        val test = SelfDiagnostics.Tests.CORE_INITIALIZATION
        val diagnostic = collectDiagnostic()

        onTestFailedListener(test, "core initialization was not finished", diagnostic)
    }

    private fun testSubscribeOnLifecycleFailed() {
        val test = SelfDiagnostics.Tests.TRACKING_SESSIONS
        val diagnostic = collectDiagnostic()

        onTestFailedListener(test, "tracking session is broken", diagnostic)
    }

    fun initProviderInitializedWatcher() {
        isInitProviderInitializedWatcher = true
    }

    fun missedEventBlocked() {
        hasWatcherMissedEventBlocked = true
    }

    fun missedOneEvent() {
        hasWatcherMissedOneEvent = true
    }

    fun missedTwoEvents() {
        hasWatcherMissedTwoEvents = true
    }

    fun noMissedEvent() {
        noWatcherMissedEvent = true
    }

    fun onActivityResumeCalled() {
        isOnActivityResumeCalled = true
    }

    /**
     * App start satisfies the TRACKING_SESSIONS check by cancelling the watchdog posted by
     * onSubscribeOnLifecycleCalled.
     */
    fun onAppStartCalled() {
        isOnAppStartCalled = true
        checkRunner.removeCallbacks(testSubscribeOnLifecycle)
    }

    fun onApplicationRunCalled() {
        // The guard posts the APPLICATION_RUN watchdog only on the first call; later calls neither
        // restart nor duplicate its timer.
        if (!isApplicationRunCalled) {
            isApplicationRunCalled = true
            checkRunner.postDelayed(testApplicationRun, SelfDiagnostics.Tests.APPLICATION_RUN.checkTime)
        }
    }

    fun onApplicationRunRequestCalled() {
        // If the first request arrives before onApplicationRunCalled, nothing is pending to
        // remove, and the watchdog posted later still fires.
        if (!isApplicationRunRequestCalled) {
            isApplicationRunRequestCalled = true
            checkRunner.removeCallbacks(testApplicationRun)
        }
    }

    fun onApplicationRunWithDeviceIdCalled() {
        isApplicationRunWithDeviceIdCalled = true
    }

    fun onCoreInitializationCalled() {
        // There is no guard, so each call posts another watchdog; removeCallbacks in
        // onCoreInitializationFinished drops every pending copy.
        isCoreInitializationCalled = true
        checkRunner.postDelayed(testCoreInitialization, SelfDiagnostics.Tests.CORE_INITIALIZATION.checkTime)
    }

    fun onCoreInitializationFinished() {
        isCoreInitializationFinished = true
        checkRunner.removeCallbacks(testCoreInitialization)
    }

    fun onInitProviderCalled() {
        isInitProviderCalled = true
    }

    fun onInitProviderCalledWithApp() {
        isInitProviderCalledWithApp = true
    }

    fun onSubscribeOnLifecycleCalled() {
        isSubscribeOnLifecycleCalled = true
        checkRunner.postDelayed(testSubscribeOnLifecycle, SelfDiagnostics.Tests.TRACKING_SESSIONS.checkTime)
    }

    /**
     * Builds a new map on each call, read at the moment a watchdog fires, so later events do not
     * change a report already delivered.
     */
    private fun collectDiagnostic(): MutableMap<String, Any> {
        return mutableMapOf(
            "init_provider" to mutableMapOf(
                "init_called" to isInitProviderCalled,
                "with_application" to isInitProviderCalledWithApp,
                "session_watcher_initialization_called" to isInitProviderInitializedWatcher
            ),
            "session_watcher" to mutableMapOf(
                "no_missed_event" to noWatcherMissedEvent,
                "missed_one_event" to hasWatcherMissedOneEvent,
                "missed_two_events" to hasWatcherMissedTwoEvents,
                "missed_event_blocked" to hasWatcherMissedEventBlocked,
                "dump" to LifecycleWatcher.getInstance().dump()
            ),
            "core" to mutableMapOf(
                "initialization_called" to isCoreInitializationCalled,
                "initialization_finished" to isCoreInitializationFinished,
                "session_tracking_subscribed" to isSubscribeOnLifecycleCalled,
                "on_app_start_called" to isOnAppStartCalled,
                "on_activity_resume_called" to isOnActivityResumeCalled,

                ),
            "application_run" to mutableMapOf(
                "called" to isApplicationRunCalled,
                "with_device_id" to isApplicationRunWithDeviceIdCalled,
                "request_called" to isApplicationRunRequestCalled,
                "response_success" to isApplicationRunResponseSuccess,
                "response_failed" to isApplicationRunResponseFailed
            )
        )
    }
}
