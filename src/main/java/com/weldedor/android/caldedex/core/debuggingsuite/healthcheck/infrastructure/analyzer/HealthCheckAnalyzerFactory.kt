/*
 * Builds HealthCheckAnalyzer instances from a fixed set of check evaluators. The shared evaluators
 * are created once per factory. On each call, create puts a fresh build check for the given
 * Context in front of them.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer

import android.content.Context
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.HealthCheckAnalyzer
import com.weldedor.android.caldedex.core.internal.PayloadSource

internal class HealthCheckAnalyzerFactory(payloadSource: PayloadSource) {
    /**
     * These instances are reused by every analyzer this factory creates, so any state an evaluator
     * keeps carries over between analyzers. Only CMPEvaluator receives the payload source.
     */
    private val checkEvaluators: List<CheckEvaluator> = listOf(
        NoLoadBeforeInitEvaluator(),
        PropertiesDuringInitEvaluator(),
        EventsBeforeInitCompletionEvaluator(),
        PurchasesBeforeInitCompletionEvaluator(),
        IsReadyPollingEvaluator(),
        IsCappedPollingEvaluator(),
        IsInitializedPollingEvaluator(),
        InvalidUserIdEvaluator(),
        InvalidAppKeyEvaluator(),
        InvalidPlacementIdEvaluator(),
        AdOpportunityTrackingEvaluator(),
        AdSpaceEvaluator(),
        CMPEvaluator(payloadSource),
        ExternallyInitializedAdapterEvaluator(),
        SingleLoadForSimplifiedAdsEvaluator(),
    )

    /**
     * The build check is listed first, ahead of the shared evaluators.
     */
    fun create(context: Context): HealthCheckAnalyzer = DefaultHealthCheckAnalyzer(
        listOf(UnsafeBuildEvaluator(ApplicationBuildChecker(context))) + checkEvaluators,
    )
}
