/*
 * Describes one SDK issue for display: title and detail text, optional evidence items,
 * documentation links as string pairs, and a severity that defaults to INFO.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity

import kotlin.Pair

internal data class SdkIssue(
    val title: String,
    val detail: String,
    val evidenceItems: List<EvidenceItem> = emptyList(),
    val documentationLinks: List<Pair<String, String>> = emptyList(),
    val severity: HealthCheckIssueSeverity = HealthCheckIssueSeverity.INFO,
)
