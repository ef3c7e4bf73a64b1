/*
 * Reports an init started with the test or verbose flag on, and grades it by the build environment
 * that buildChecker returns. evaluate reads only the last InitStartedEvent. If there is none, or
 * if both flags are off, it returns null before consulting buildChecker. Otherwise it returns one
 * evidence entry holding the environment name plus an "enabled" marker for each flag that is set.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.BuildChecker
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.BuildEnvironment
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.InitStartedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

internal class UnsafeBuildEvaluator(private val buildChecker: BuildChecker) : CheckEvaluator {

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {

        // Because of findLast, a later init start overrides earlier ones, so an earlier start with
        // test on is ignored if the last start has both flags off.
        val flags = events.findLast { it is InitStartedEvent }
            ?.let { it as InitStartedEvent }
            ?.let { it.test to it.verbose }

        if (flags == null) {
            return null
        }

        val (test, verbose) = flags

        if (!test && !verbose) {
            return null
        }

        val environment = buildChecker.getEnvironment()
        // For example, test on and verbose off give "test flag", and a release build is then
        // titled "Release Build with test flag".
        val context = when {
            test && verbose -> "test and verbose flags"
            test -> "test flag"
            verbose -> "verbose flag"
            else -> "no flag"
        }
        val initStartedContext = mutableMapOf<String, String>(
            "environment" to environment.name
        )

        if (test) {
            initStartedContext["flag_test"] = "enabled"
        }
        if (verbose) {
            initStartedContext["flag_verbose"] = "enabled"
        }
        val (severity, title, message) = when (environment) {
            // A debug build is graded INFO whichever flags are set.
            BuildEnvironment.DEBUG -> Triple(
                HealthCheckIssueSeverity.INFO,
                "Build with $context",
                "Debug build running with $context enabled. Remember to disable before store submission."
            )
            // In release, the test flag alone decides the grade: test on is CRITICAL even when
            // verbose is also on, and verbose alone is WARNING.
            BuildEnvironment.RELEASE -> Triple(
                if (test) HealthCheckIssueSeverity.CRITICAL else HealthCheckIssueSeverity.WARNING,
                "Release Build with $context",
                "Build running with $context enabled. Disable $context before store submission."
            )
        }

        return HealthCheckIssueState(
            id = id,
            severity = severity,
            title = title,
            description = message,
            evidence = listOf(
                HealthCheckIssueEvidence(
                    count = 1,
                    info = initStartedContext
                )
            )
        )
    }

    /**
     * Although it is declared after evaluate, it is initialized at construction, so it is already
     * set when evaluate reads it.
     */
    override val id: String = "build_with_debug_flags"
}
