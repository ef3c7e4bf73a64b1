/*
 * Checks the consent setup around SDK init and returns at most one issue. evaluate takes the CMP
 * automation flag from the last InitStartedEvent. With automation on, it only asks googleChecker
 * whether a UMP provider class is present. With automation off, it reads the current privacy
 * strings from cmpProvider and checks for GDPR consent and, when Google Ads is linked, for any
 * consent string at all. With no InitStartedEvent nothing is checked. The default checker uses
 * class lookups, and another GoogleChecker can be passed in.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.InitStartedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState
import com.weldedor.android.caldedex.core.internal.PayloadSource

internal class CMPEvaluator(
    private val cmpProvider: PayloadSource,
    private val googleChecker: GoogleChecker = DefaultGoogleChecker(),
) : CheckEvaluator {
    /**
     * Backed by the companion constant, which can be read without an instance.
     */
    override val id: String = checkId

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // Stays null when no InitStartedEvent is present. With several such events, the last one
        // wins.
        var isAutomationEnabled: Boolean? = null
        events.forEach { event ->
            if (event is InitStartedEvent) {
                isAutomationEnabled = event.isCMPAutomationEnabled
            }
        }

        if (isAutomationEnabled != null) {
            // Compared with == true because a var assigned inside the lambda cannot be smart cast
            // to Boolean.
            if (isAutomationEnabled == true) {
                if (!googleChecker.hasCMPDependency()) {
                    return HealthCheckIssueState(
                        id = id,
                        severity = HealthCheckIssueSeverity.CRITICAL,
                        title = "Google UMP is not present",
                        description = "When selecting the cmpAutomationEnabled flow, you are required to provide the Google UMP SDK for us to use. Please add the dependency.",
                    )
                }
            } else {
                // The payload is read when evaluate runs, not taken from the init event, so it
                // reflects the consent state at that moment.
                val payload = cmpProvider.getPayload()
                val consent = payload.privacyStrings
                val hasGoogleAds = googleChecker.hasGoogleAdsDependency()
                val missingConsent =
                    if (consent.gdprApplies != null && consent.gdprApplies == 1 && consent.tcString == null && consent.acString == null) {
                        HealthCheckIssueState(
                            id = id,
                            severity = HealthCheckIssueSeverity.WARNING,
                            title = "CMP consent missing",
                            description = "You are running in a GDPR region but there is no CMP consent at the time of our init. CMP consent is recommended for better ad revenue and making sure all mediators work correctly.",
                            evidence =
                                listOf(
                                    HealthCheckIssueEvidence(
                                        count = 1,
                                        info =
                                            mapOf(
                                                "TC string" to (consent.tcString ?: "(missing)"),
                                                "AC string" to (consent.acString ?: "(missing)"),
                                            ),
                                    ),
                                ),
                        )
                    } else {
                        null
                    }

                // The Google Ads check runs only when the GDPR warning did not fire, so the
                // WARNING always wins over this INFO issue.
                if (missingConsent == null) {
                    if (hasGoogleAds) {
                        // Any one of the three strings being present is enough to pass.
                        if (consent.tcString == null && consent.acString == null && consent.usPrivacyString == null) {
                            return HealthCheckIssueState(
                                id = id,
                                severity = HealthCheckIssueSeverity.INFO,
                                title = "CMP consent missing for Google Ads",
                                description = "Google Ads requires CMP consent to work correctly. Add CMP integration before calling the CaldeDex init. This check may fail if running in a non-CMP-relevant region; in that case, dismiss it or run in CMP-relevant region.",
                                evidence =
                                    listOf(
                                        HealthCheckIssueEvidence(
                                            count = 1,
                                            info =
                                                mapOf(
                                                    "TC string" to (consent.tcString ?: "(missing)"),
                                                    "AC string" to (consent.acString ?: "(missing)"),
                                                    "US privacy string" to (consent.usPrivacyString ?: "(missing)"),
                                                    "Google dependency" to "detected",
                                                ),
                                        ),
                                    ),
                            )
                        }
                    }
                }
                // This is either the GDPR warning or null when neither check fired.
                return missingConsent
            }
        }

        return null
    }

    companion object {
        const val checkId: String = "privacy_gate_before_init"
    }
}
