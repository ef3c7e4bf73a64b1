/*
 * Turns the health-check service's state stream into screen state: summary counts through
 * HealthCheckSummaryFlow, and three severity sections combined with per-section expanded flags.
 * The only mutable state held here is sectionExpanded; onClicked flips one flag, and combine
 * rebuilds the sections against the latest service state. onShareClicked reads one state snapshot
 * inside scope and emits it on a shared flow, while onCleared cancels that scope, after which
 * share requests no longer emit. Each issue's raw evidence map is turned into one typed item,
 * chosen by which keys it holds.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.HealthCheckShareInfo
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.service.HealthCheckService
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model.EvidenceItem
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model.HealthCheckSummaryUi
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model.HealthCheckUiState
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model.IssueSection
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model.SdkIssue
import com.weldedor.android.caldedex.core.internal.CoroutineContextProvider
import com.weldedor.android.caldedex.core.internal.MediationNetworkMapping
import com.weldedor.android.caldedex.core.internal.MediationNetworkMappingService
import com.weldedor.android.caldedex.core.internal.AdNetwork
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import java.util.Locale

/**
 * The default scope is built from the view-model context of a new CoroutineContextProvider; tests
 * can pass their own scope so onShareClicked and onCleared act on it.
 */
internal class HealthCheckViewModel(
    private val healthCheckService: HealthCheckService,
    private val mediationNetworkMappingService: MediationNetworkMappingService,
    private val scope: CoroutineScope = CoroutineScope(CoroutineContextProvider().viewModelContext.value),
) : HealthCheckContract {

    /**
     * Each collector of this flow starts its own collection of observeState(), and every state
     * emission produces a fresh summary.
     */
    override val healthCheckSummary: Flow<HealthCheckSummaryUi> = HealthCheckSummaryFlow(healthCheckService.observeState())

    /**
     * Every section starts expanded; the map is replaced, never mutated, so the StateFlow sees
     * each toggle as a new value.
     */
    private val sectionExpanded = MutableStateFlow(
        mapOf(
            IssueSection.Type.BLOCKING to true,
            IssueSection.Type.RECOMMENDED to true,
            IssueSection.Type.INFORMATIVE to true,
        )
    )

    /**
     * combine waits for a value from both flows; sectionExpanded always has one, so the first
     * screen state arrives with the first service state, and each toggle re-emits using the last
     * service state.
     */
    override val uiState: Flow<HealthCheckUiState> = combine(
        healthCheckService.observeState(),
        sectionExpanded,
    ) { state, expanded -> buildIssueSections(state, expanded) }

    /**
     * With no replay, a share event emitted while nothing collects shareInfo is lost.
     */
    private val shareEvents = MutableSharedFlow<HealthCheckShareInfo>()

    override val shareInfo: Flow<HealthCheckShareInfo> = shareEvents.asSharedFlow()

    override val isHealthCheckEnabled: Flow<Boolean> = healthCheckService.isHealthCheckEnabled()

    override val isAutoBadgeEnabled: Flow<Boolean> = healthCheckService.isAutoBadgeEnabled()

    /**
     * Issue detail lookup table, keyed by issue ID.
     * Currently empty.
     */
    private val issueDetails: Map<String, List<Pair<String, String>>> = emptyMap()

    private fun buildIssueSections(
        state: HealthCheckState,
        expanded: Map<IssueSection.Type, Boolean>,
    ): HealthCheckUiState {
        // An init failure skips grouping entirely and yields the dedicated failed state.
        if (state is HealthCheckState.InitFailed) return HealthCheckUiState.initFailed()
        // A severity with no issues is missing from the map, so its lookup gives null;
        // buildIssueSection treats that as empty, so all three sections always exist. For example,
        // issues CRITICAL and INFO give an empty warning section.
        val grouped = state.issues.values.groupBy { it.severity }
        return HealthCheckUiState(
            criticalSection = buildIssueSection(HealthCheckIssueSeverity.CRITICAL, grouped[HealthCheckIssueSeverity.CRITICAL], expanded),
            warningSection = buildIssueSection(HealthCheckIssueSeverity.WARNING, grouped[HealthCheckIssueSeverity.WARNING], expanded),
            informativeSection = buildIssueSection(HealthCheckIssueSeverity.INFO, grouped[HealthCheckIssueSeverity.INFO], expanded),
        )
    }

    private fun buildIssueSection(
        severity: HealthCheckIssueSeverity,
        issues: List<HealthCheckIssueState>?,
        expanded: Map<IssueSection.Type, Boolean>,
    ): IssueSection {
        // This when has no else branch, so any new severity value needs its own section type here.
        val type = when (severity) {
            HealthCheckIssueSeverity.CRITICAL -> IssueSection.Type.BLOCKING
            HealthCheckIssueSeverity.WARNING -> IssueSection.Type.RECOMMENDED
            HealthCheckIssueSeverity.INFO -> IssueSection.Type.INFORMATIVE
        }
        // A type missing from the expanded map is shown expanded.
        return IssueSection(
            type = type,
            issues = issues.orEmpty().map { state ->
                SdkIssue(
                    title = state.title,
                    detail = state.description,
                    evidenceItems = state.evidence.map { it.toEvidenceItem() },
                    documentationLinks = issueDetails[state.id].orEmpty(),
                    severity = state.severity,
                )
            },
            isExpanded = expanded[type] ?: true,
        )
    }

    override fun onCleared() {
        scope.cancel()
    }

    /**
     * Processes user clicks and toggles the expanded state of the clicked section.
     * @param sectionType the [IssueSection.Type] chosen with the click.
     */
    override fun onClicked(sectionType: IssueSection.Type) {
        // update retries the lambda if another toggle changed the map in between, so two quick
        // clicks are not lost.
        sectionExpanded.update { current ->
            val new = current.toMutableMap()
            // A missing key counts as expanded, so the first click on such a section collapses it;
            // for example BLOCKING true becomes false, and a second click restores true.
            val oldValue = new[sectionType] ?: true
            new[sectionType] = !oldValue
            new
        }
    }

    /**
     * Fetches the current state and maps it to a [HealthCheckShareInfo] object.
     *
     * This method launches a coroutine to get the state and emits the mapped result
     * to [shareEvents], which the UI observes through [shareInfo].
     */
    override fun onShareClicked() {
        scope.launch {
            // first() takes a single state and stops collecting, so the share reflects the state
            // at the time of the click.
            val currentState = healthCheckService.observeState().first()
            shareEvents.emit(HealthCheckShareInfo.from(currentState))
        }
    }

    /**
     * Converts a raw [HealthCheckIssueEvidence] into a typed [EvidenceItem] for strongly-typed UI rendering.
     *
     * Field keys are resolved via string lookups on [HealthCheckIssueEvidence.info]:
     * - `"adapter"` — network/mediation adapter name
     * - `"adType"`, `"placementId"`
     * - `"event"`, `"properties"` (Map)
     * - `"purchase"`, `"price"`
     * - `"userId"`, `"customProperties"` (Map)
     *
     * Adapter names matching a known network are resolved to mapped names via [MediationNetworkMappingService].
     *
     * @return [EvidenceItem.AdapterEvidenceItem], [EvidenceItem.AdTypeEvidenceItem],
     *   [EvidenceItem.EventEvidenceItem], [EvidenceItem.PurchaseEvidenceItem],
     *   [EvidenceItem.UserPropertiesEvidenceItem], or [EvidenceItem.GenericEvidenceItem]
     *   depending on which keys are present in [HealthCheckIssueEvidence.info].
     */
    @Suppress("UNCHECKED_CAST")
    private fun HealthCheckIssueEvidence.toEvidenceItem(): EvidenceItem {
        // The raw name is lowercased with the English locale before comparing it to known network
        // names; a match is replaced by the mapped name from the service, or by a mapping built
        // from the network's own name, and a name with no match is kept as given.
        val rawAdapter = info["adapter"]?.toString()
        val adapter = rawAdapter
            ?.let { raw ->
                AdNetwork.networks.find { it.name == raw.lowercase(Locale.ENGLISH) }?.let { network ->
                    mediationNetworkMappingService.mediationNetworkMappings()[network.name]?.name
                        ?: MediationNetworkMapping(network.name, emptyMap()).name
                } ?: raw
            }
        val adType = info["adType"]?.toString()
        val event = info["event"]?.toString()
        val purchase = info["purchase"]?.toString()
        val userId = info["userId"]?.toString()
        // A value that is not a map gives null here instead of an error; entries are joined as
        // key=value pairs separated by commas.
        @Suppress("UNCHECKED_CAST")
        val customProperties = (info["customProperties"] as? Map<String, Any>)
            ?.entries?.joinToString { "${it.key}=${it.value}" }
        // Keys are checked in a fixed order, so evidence holding both an adapter and an event
        // becomes an adapter item and its event fields are dropped.
        return when {
            adapter != null -> EvidenceItem.AdapterEvidenceItem(count = count, adapterName = adapter)
            adType != null -> EvidenceItem.AdTypeEvidenceItem(
                count = count,
                adType = adType,
                placementId = info["placementId"]?.toString(),
            )
            event != null -> EvidenceItem.EventEvidenceItem(
                count = count,
                eventName = event,
                eventProperties = (info["properties"] as? Map<String, Any>)?.entries?.joinToString { "${it.key}=${it.value}" },
            )
            purchase != null -> EvidenceItem.PurchaseEvidenceItem(
                count = count,
                purchase = purchase,
                price = info["price"]?.toString(),
            )
            // Either a user ID or custom properties alone is enough for this item; the missing one
            // stays null.
            userId != null || customProperties != null -> EvidenceItem.UserPropertiesEvidenceItem(
                count = count,
                userId = userId,
                customProperties = customProperties,
            )
            else -> EvidenceItem.GenericEvidenceItem(count)
        }
    }
}
