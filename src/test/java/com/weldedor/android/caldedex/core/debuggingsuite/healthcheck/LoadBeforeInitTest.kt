/*
 * Checks that an interstitial load, reported through the simplified interface before any SDK init
 * has finished, ends up as a critical issue in the health check repository. The test starts the
 * service locator and turns on the health check toggle. It then resolves the gate against an
 * in-memory repository as a test device and builds the collector over that same gate and
 * repository. Finally it reports one load and polls the repository until the issue appears or five
 * seconds pass.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateResolver
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.report.DefaultHealthCheckReportService
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer.HealthCheckAnalyzerFactory
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.collector.DefaultHealthCheckCollector
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.repository.InMemoryHealthCheckRepository
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import com.weldedor.android.caldedex.core.internal.SystemTimeProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * On a test device, the health check collector flags an ad load requested before the SDK's init
 * completed as a critical issue.
 */
@RunWith(RobolectricTestRunner::class)
class LoadBeforeInitTest {

    @Test
    fun loadBeforeInitIsFlagged() {
        val app = RuntimeEnvironment.getApplication()
        ServiceLocator.start(app)
        CaldeDexToggles.setInternalToggles(setOf("health_check_enabled"))
        val repository = InMemoryHealthCheckRepository()
        val gate = HealthCheckGateResolver(repository)
        // The gate is resolved before the collector is built, so the collector gets a gate that
        // already holds the test-device, non-test-mode result. The repository is shared with the
        // gate and is read later for issues.
        gate.resolve(app, isTestDevice = true, isTestMode = false)
        val collector = DefaultHealthCheckCollector(
            gate,
            SystemTimeProvider(),
            HealthCheckAnalyzerFactory(ServiceLocator.consentPayloadSource.value),
            repository,
            DefaultHealthCheckReportService(SystemTimeProvider()),
            {},
            app,
        )

        collector.loadRequested(SdkInterface.Simplified, "level_end", AdType.INTERSTITIAL)

        // The issue is recorded asynchronously, so the repository is polled every 50 ms up to a
        // five-second deadline. Once the deadline passes, check throws with its message and the
        // test fails.
        val end = System.currentTimeMillis() + 5_000
        while (!repository.getIssues().containsKey("no_load_before_init")) {
            check(System.currentTimeMillis() < end) { "load before init never flagged" }
            Thread.sleep(50)
        }
        assertEquals(HealthCheckIssueSeverity.CRITICAL, repository.getIssues().getValue("no_load_before_init").severity)
    }
}
