/*
 * Turns one load's result into a generic ad quality event with its waterfall. buildAndSend only
 * builds and returns the event. Each waterfall instance and the winner go through instance, and
 * the show details are added only when the caller gives them.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

/**
 * Builds an ad event's details: the lifecycle's waterfall ([AnalyticsEvent3.Waterfall]) with each
 * instance's result, the winning one, the load's stats and notify params and the show's details.
 */
internal class AdQualityRequestBuilder(private val adType: AdType) {
    fun buildAndSend(
        impressionInfo: InternalLoadResult,
        unitResult: AdResult.Success? = null,
        notifiers: Map<String, Any?>? = null,
        showDetails: ShowDetails? = null,
        errorSource: ErrorSource? = null,
        errorCause: String? = null,
    ): AdQualityEvent {
        // A given unit result wins over the load's selected instance. If both are null,
        // winningInstance stays null.
        val winner = unitResult ?: impressionInfo.selectedInstance
        // Notifier entries override custom properties with the same key, since the right side of a
        // map plus wins. Stats entries with null values are dropped.
        return EventDetails.Generic(
            AnalyticsEvent3.Waterfall(
                placementId = impressionInfo.placementId,
                lifecycleId = impressionInfo.adLifecycle.lifecycleId,
                waterfallId = impressionInfo.waterfallId,
                waterfall = impressionInfo.instances.map(::instance),
                waterfallPosition = impressionInfo.selectedInstanceIndex,
                winningInstance = winner?.let(::instance),
                waterfallResultType = "waterfall",
                extraInstanceType = "none",
                customEventProperties = impressionInfo.customProperties.all + notifiers.orEmpty(),
                type = adType.value,
                stats = impressionInfo.stats.filterValues { it != null }.mapValues { it.value!! },
                notifyParams = impressionInfo.notifyParams.orEmpty(),
                showDetails = showDetails?.let {
                    // An error cause outranks the show's own error. Source S with cause "timeout"
                    // gives "S: timeout", and without a cause the text is the show error's string,
                    // or null.
                    ShowDetailsDto(
                        it.closeForced, it.showDelay, it.timeToShow, it.timeToClose,
                        errorCause?.let { cause -> "$errorSource: $cause" } ?: it.showError?.toString(), it.creativeType,
                    )
                },
                lifecycleScope = ImpressionCounterPayload(null, null, 0, impressionInfo.adLifecycle.lifecycleCount),
            )
        )
    }

    /**
     * The eCPM comes from a success, otherwise from the instance information. loadTime is 0 for
     * results that are not timed, and responseTime and error are set only for failures.
     */
    private fun instance(result: AdResult) = WaterfallInstance(
        instanceId = result.information.id,
        adapterCode = null,
        subNetworkCode = null,
        network = result.information.name,
        subNetwork = (result as? AdResult.Success)?.subNetwork,
        ecpm = ((result as? AdResult.Success)?.ecpm ?: result.information.ecpm).toDouble(),
        creativeId = (result as? AdResult.Success)?.creativeId,
        loadTime = (result as? AdResult.Timed)?.latency?.inWholeMilliseconds ?: 0,
        responseTime = (result as? AdResult.Failure)?.responseLatency?.inWholeMilliseconds,
        error = (result as? AdResult.Failure)?.error?.toString(),
        extras = null,
        event = null,
    )
}
