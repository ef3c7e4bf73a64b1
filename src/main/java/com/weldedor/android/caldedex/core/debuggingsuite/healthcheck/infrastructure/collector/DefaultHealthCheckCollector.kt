/*
 * Records SDK activity for health checks: every public hook checks the gate, stamps the current
 * clock time, builds a HealthCheckEvent and queues it on an unbounded channel without blocking the
 * caller. A single coroutine started at construction drains that channel in order and appends each
 * event to the repository. When the gate is Enabled with analysis on, it reruns the analyzer over
 * all stored events. The resulting issues, merged by the repository and combined with the
 * init-failed flag into a HealthCheckState, are logged by severity, passed to the report service
 * and, if the debugging suite and auto badge are both enabled, passed to the badge notifier. The
 * default scope runs on Dispatchers.Default limited to parallelism 1, so the consumer loop's
 * repository writes and analyses never overlap with each other.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.collector

import android.content.Context
import com.drabenex.caldedex.core.api.entities.AdOpportunityEvent
import com.drabenex.caldedex.core.api.entities.AppEvent
import com.drabenex.caldedex.core.api.entities.InitSettings
import com.drabenex.caldedex.core.api.entities.PurchaseEvent
import com.drabenex.caldedex.core.api.entities.UserProperties
import com.drabenex.caldedex.core.domain.mediation.adapters.DebuggingSuiteSupport
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.badge.HealthCheckBadgeNotifier
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.collector.HealthCheckCollector
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.AdClosedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.AdCreatedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.AdOpportunityTrackedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.AdShownEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.AdapterAlreadyInitializedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.EventTrackedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.InitCompletedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.InitFailedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.InitStartedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.IsAdSpaceCappedCheckedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.IsInitializedCheckedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.IsReadyCheckedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.LoadRequestedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.PurchaseTrackedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.UserPropertiesChangedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateResolver
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateState
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.report.HealthCheckReportService
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.report.healthCheck
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckRepository
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer.HealthCheckAnalyzerFactory
import com.weldedor.android.caldedex.core.internal.AdNetwork
import com.weldedor.android.caldedex.core.internal.Clock2
import com.weldedor.android.caldedex.core.internal.Partner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Default HealthCheck event collector.
 *
 * Collects events via [eventChannel], persists them in [repository]
 * and, when analysis is enabled, triggers analysis after each event.
 */
internal class DefaultHealthCheckCollector(
    private val gateResolver: HealthCheckGateResolver,
    private val clock: Clock2,
    private val analyzerFactory: HealthCheckAnalyzerFactory,
    private val repository: HealthCheckRepository,
    private val reportService: HealthCheckReportService,
    private val badgeNotifier: HealthCheckBadgeNotifier,
    private val context: Context,
    scope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default.limitedParallelism(1),
    )
) : HealthCheckCollector {

    /**
     * Unlimited capacity means trySend in emitEvent never has to drop an event for lack of room,
     * so hooks return at once on any thread and events wait here until the consumer reaches them.
     */
    private val eventChannel = Channel<HealthCheckEvent>(capacity = Channel.UNLIMITED)

    init {
        // The for-loop suspends while the channel is empty and ends only if the channel is closed
        // or the scope is cancelled; events are stored in the order they were sent.
        scope.launch {
            for (event in eventChannel) {
                CaldeDexLogger.debug(Category.healthCheck) { "Collecting event: $event" }
                repository.appendEvent(event)

                // The gate is read again at consumption time: an event queued while the gate was
                // open is still stored even if the gate has changed since, but analysis runs only
                // if the gate is Enabled with analysisEnabled now. Each stored event triggers a
                // full re-analysis of every event so far.
                val state = gateResolver.getGateState().value
                if (state is HealthCheckGateState.Enabled && state.analysisEnabled) {
                    analyzeAndProject()
                }
            }
        }
    }

    override fun initStarted(sdkInterface: SdkInterface, settings: InitSettings, appKey: String?) {
        emitEvent {
            // The flags are flattened from settings: userId is null when no userProperties are
            // set, and isCMPAutomationEnabled is false unless consentInformation exists and its
            // flag is exactly true.
            InitStartedEvent(
                timestamp = it,
                sdkInterface = sdkInterface,
                test = settings.test,
                verbose = settings.verbose,
                userId = settings.userProperties?.userId,
                appKey = appKey,
                isCMPAutomationEnabled = settings.consentInformation?.isCMPAutomationEnabled == true
            )
        }
    }

    override fun initCompleted(sdkInterface: SdkInterface, partners: List<Partner>) {
        // Each partner class is instantiated by reflection through its no-arg constructor. Any
        // exception, or a class that does not implement DebuggingSuiteSupport, yields null and the
        // partner is skipped. For a partner whose base SDK already reports initialized, the
        // med_key param is lowercased and matched against AdNetwork ids (for example, "Foo"
        // matches id "foo"). A match emits AdapterAlreadyInitialized, always tagged Simplified
        // regardless of the sdkInterface argument.
        partners.forEach { partner ->
            val className = partner.className
            val partnerAdapter = try {
                Class.forName(className).newInstance() as? DebuggingSuiteSupport
            } catch (_: Exception) {
                null
            }
            if (partnerAdapter?.isBaseSdkInitialized(context) == true) {
                val adNetwork = AdNetwork.networks.find {
                    // Locale.ENGLISH keeps lowercasing independent of the device locale; a missing
                    // or non-String med_key compares as null and matches no network.
                    it.id == (partner.params["med_key"] as? String)?.lowercase(Locale.ENGLISH)
                }
                adNetwork?.let {
                    adapterAlreadyInitialized(
                        SdkInterface.Simplified,
                        adNetwork.id
                    )
                }
            }
        }

        // Emitted after the partner loop, so any adapter-already-initialized events sit ahead of
        // InitCompletedEvent in the channel and in the repository.
        emitEvent {
            InitCompletedEvent(
                timestamp = it,
                sdkInterface = sdkInterface
            )
        }
    }

    override fun initFailed(sdkInterface: SdkInterface) {
        emitEvent {
            InitFailedEvent(
                timestamp = it,
                sdkInterface = sdkInterface
            )
        }
    }

    override fun loadRequested(
        sdkInterface: SdkInterface,
        placementId: String,
        adType: AdType
    ) {
        emitEvent {
            LoadRequestedEvent(
                timestamp = it,
                sdkInterface = sdkInterface,
                placementId = placementId,
                adType = adType
            )
        }
    }

    override fun isReadyChecked(
        sdkInterface: SdkInterface,
        placementId: String?,
        adType: AdType,
        result: Boolean
    ) {
        emitEvent {
            IsReadyCheckedEvent(
                it,
                sdkInterface,
                placementId,
                adType,
                result
            )
        }
    }

    override fun adCreated(sdkInterface: SdkInterface, placementId: String, adType: AdType) {
        emitEvent {
            AdCreatedEvent(
                timestamp = it,
                sdkInterface = sdkInterface,
                placementId = placementId,
                adType = adType
            )
        }
    }

    override fun userPropertiesChanged(
        sdkInterface: SdkInterface,
        properties: UserProperties
    ) {
        emitEvent {
            // An empty custom-properties map is stored as null, so the analyzer sees "no custom
            // properties" the same way whether the map was empty or absent.
            UserPropertiesChangedEvent(
                timestamp = it,
                sdkInterface = sdkInterface,
                userId = properties.userId,
                customProperties = properties.customProperties
                    .all
                    .takeIf { it.isNotEmpty() }
            )
        }
    }

    override fun eventTracked(sdkInterface: SdkInterface, event: AppEvent) {
        emitEvent {
            EventTrackedEvent(
                timestamp = it,
                sdkInterface = sdkInterface,
                name = event.name,
                properties = event.properties?.all?.takeIf { it.isNotEmpty() }
            )
        }
    }

    override fun purchaseTracked(sdkInterface: SdkInterface, event: PurchaseEvent) {
        emitEvent {
            PurchaseTrackedEvent(
                timestamp = it,
                sdkInterface = sdkInterface,
                sku = event.sku,
                name = event.name,
                price = "${event.amount} ${event.currency}"
            )
        }
    }

    override fun adShown(
        sdkInterface: SdkInterface,
        placementId: String?,
        adType: AdType,
        adSpace: String?
    ) {
        emitEvent {
            AdShownEvent(
                it,
                sdkInterface,
                placementId,
                adType,
                adSpace
            )
        }
    }

    override fun adClosed(sdkInterface: SdkInterface, placementId: String?, adType: AdType) {
        emitEvent {
            AdClosedEvent(
                it,
                sdkInterface,
                placementId,
                adType
            )
        }
    }

    override fun isAdSpaceCappedChecked(
        sdkInterface: SdkInterface,
        adSpace: String,
        adType: AdType,
        result: Boolean
    ) {
        emitEvent {
            IsAdSpaceCappedCheckedEvent(
                it,
                sdkInterface,
                adSpace,
                adType,
                result
            )
        }
    }

    override fun isInitializedChecked(sdkInterface: SdkInterface, result: Boolean) {
        emitEvent {
            IsInitializedCheckedEvent(
                it,
                sdkInterface,
                result
            )
        }
    }

    override fun adOpportunityTracked(sdkInterface: SdkInterface, event: AdOpportunityEvent) {
        emitEvent {
            AdOpportunityTrackedEvent(
                it,
                sdkInterface,
                event.adType,
                event.adSpace
            )
        }
    }

    override fun adapterAlreadyInitialized(sdkInterface: SdkInterface, name: String) {
        emitEvent {
            AdapterAlreadyInitializedEvent(
                it,
                sdkInterface,
                name
            )
        }
    }

    /**
     * Only the Disabled state drops the event (with a debug log); every other gate state queues
     * it. The builder runs on the caller's thread with clock.now(), so the timestamp reflects when
     * the hook was called, not when the consumer stores the event. The trySend result is not
     * checked.
     */
    private fun emitEvent(
        buildEvent: (eventTimestamp: Long) -> HealthCheckEvent
    ) {
        val state = gateResolver.getGateState().value
        if (state is HealthCheckGateState.Disabled) {
            CaldeDexLogger.debug(Category.healthCheck) { disabledMessage() }
            return
        }
        val timestamp = clock.now()
        eventChannel.trySend(buildEvent(timestamp))
    }

    private fun analyzeAndProject() {
        // A new analyzer is created for every run and is given the full event history, not just
        // the latest event.
        val analyzer = analyzerFactory.create(context)
        val events = repository.getEvents()
        val issues = analyzer.analyze(events)
        // updateIssues returns the repository's merged issue states, and these, not the raw
        // analyzer output, feed the projected state.
        val updatedIssues = repository.updateIssues(issues)
        val initFailed = repository.getInitFailed().value
        val state = HealthCheckState.of(updatedIssues, initFailed)
        // The log summarizes the analyzer's own result, so its counts can differ from
        // updatedIssues if the repository merges or alters entries.
        logAnalysis(issues)
        // Auto-publishing is attempted regardless of the debugging-suite and badge flags checked
        // below.
        reportService.autoPublishIfNeeded(state)
        val gateState = gateResolver.getGateState().value
        // The gate is read a third time because it may have changed during analysis; only an
        // Enabled state carries the badge flags.
        if (gateState !is HealthCheckGateState.Enabled) return
        val autoNotifyEnabled = gateState.debuggingSuiteEnabled && gateState.autoBadgeEnabled
        if (autoNotifyEnabled) {
            badgeNotifier.notifyIfNeeded(state)
        }
    }

    /**
     * The companion holds the text builders for debug logs, kept out of the instance because they
     * use no collector state.
     */
    private companion object {
        private fun disabledMessage(): String {
            return "HealthCheck disabled, ignoring event"
        }

        private fun analysisSummary(
            issues: List<HealthCheckIssueState>,
            issuesBySeverity: Map<HealthCheckIssueSeverity, List<HealthCheckIssueState>>
        ): String {
            // For example, issues a (critical) and b, c (warning) produce "HealthCheck analysis
            // completed: 3 issues - Critical: a - Warning: b,c - Info: (none)".
            return "HealthCheck analysis completed: ${issues.size} issues" +
                    " - Critical: ${issueIdsForSeverity(issuesBySeverity, HealthCheckIssueSeverity.CRITICAL)}" +
                    " - Warning: ${issueIdsForSeverity(issuesBySeverity, HealthCheckIssueSeverity.WARNING)}" +
                    " - Info: ${issueIdsForSeverity(issuesBySeverity, HealthCheckIssueSeverity.INFO)}"
        }

        private fun issueIdsForSeverity(
            issuesBySeverity: Map<HealthCheckIssueSeverity, List<HealthCheckIssueState>>,
            severity: HealthCheckIssueSeverity
        ): String {
            // groupBy never creates empty lists, so a severity with no issues is simply absent
            // from the map and prints "(none)".
            return issuesBySeverity[severity]?.joinToString(",") { issue -> issue.id } ?: "(none)"
        }

        private fun logAnalysis(issues: List<HealthCheckIssueState>) {
            // Grouping keeps first-appearance order, so ids within each severity appear in the
            // analyzer's order.
            val issuesBySeverity = issues.groupBy { it.severity }
            CaldeDexLogger.debug(Category.healthCheck) { analysisSummary(issues, issuesBySeverity) }
        }
    }
}
