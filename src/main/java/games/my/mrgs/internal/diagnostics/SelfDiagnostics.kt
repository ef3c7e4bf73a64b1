/*
 * Reports failed self-diagnostic tests: the shared core diagnostic is given onTestFailed as its
 * callback, and each failure is logged and also sent as a tracker event with the test name, the
 * reason and the raw diagnostic data.
 */
package games.my.mrgs.internal.diagnostics

import games.my.mrgs.MRGSLog
import games.my.mrgs.tracker.MRGSTracker
import org.json.JSONObject
import java.util.concurrent.TimeUnit

object SelfDiagnostics {

    /**
     * Each test pairs the name sent as customString2 with a duration in milliseconds, for example
     * 60000 for one minute and 180000 for APPLICATION_RUN.
     */
    enum class Tests(val testName: String, val checkTime: Long) {
        CORE_INITIALIZATION("core_initialization", TimeUnit.MINUTES.toMillis(1)),
        TRACKING_SESSIONS("tracking_sessions", TimeUnit.MINUTES.toMillis(1)),
        APPLICATION_RUN("application_run", TimeUnit.MINUTES.toMillis(3))
    }

    @JvmField
    val core = CoreDiagnostic(::onTestFailed)

    private fun onTestFailed(tests: Tests, reason: String, diagnosticData: Map<String, Any>) {
        // If the map can't be turned into JSON, the failure is still logged with data shown as
        // <unknown>, and the event below is sent either way.
        try {
            val dataJson = JSONObject(diagnosticData)
            MRGSLog.warning("SelfDiagnostic: test: $tests, reason: $reason, data: $dataJson")
        } catch (exc: Exception) {
            MRGSLog.error("SelfDiagnostic: test: $tests, reason: $reason, data: <unknown>", exc)
        }
        MRGSTracker.trackEvent(
            "mrgs_sdk_self_diagnostic", mutableMapOf(
                "customString1" to "mrgs_sdk_self_diagnostic",
                "customString2" to tests.testName,
                "customString3" to reason,
                "customParams" to diagnosticData
            )
        )
    }

}
