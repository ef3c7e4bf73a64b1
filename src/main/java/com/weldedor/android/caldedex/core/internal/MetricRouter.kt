/*
 * Sends each metric to one of four calculators chosen by its id and returns that calculator's
 * result, which may be null. Ad load, show and impression counts need a second choice: a matcher
 * with ad spaces goes to the impressions calculator, and otherwise the metric's time window
 * decides between impressions and segmentation.
 */
package com.weldedor.android.caldedex.core.internal

data class MetricRouter(
    private val segmentationSession: MetricCalculator,
    private val impressions: MetricCalculator,
    private val purchases: MetricCalculator,
    private val properties: MetricCalculator
): MetricCalculator {

    override suspend fun calculate(metric: Metric, context: EvaluationContext): MetricResult? {
        // This when is the return value and has no else branch, so a new MetricId value stops
        // compilation here until it is routed.
        return when (metric.id) {
            MetricId.SessionDuration,
            MetricId.CountryCode,
            MetricId.AppSessionCount,
            MetricId.AppInstallDate -> {
                segmentationSession.calculate(metric, context)
            }
            MetricId.AppVersionCode,
            MetricId.SdkVersionCode -> {
                properties.calculate(metric, context)
            }

            MetricId.InterstitialLoadCount,
            MetricId.RewardedLoadCount,
            MetricId.BannerLoadCount,
            MetricId.InterstitialShowCount,
            MetricId.BannerShowCount,
            MetricId.RewardedShowCount,
            MetricId.TotalAdImpressionsCount -> {
                // A null matcher, null adSpaces and an empty list all count as having no ad
                // spaces.
                val adSpaces = metric.matcher?.adSpaces
                when {
                    !adSpaces.isNullOrEmpty() -> {
                        impressions.calculate(metric, context)
                    }
                    else -> when (val window = metric.window) {
                        // Unbounded windows always go to the segmentation calculator, whatever the
                        // context's limit.
                        NoTimeWindow, AllTimeWindow -> {
                            segmentationSession.calculate(metric, context)
                        }
                        // Rolling windows longer than the context's limit are served by the segmentation calculator
                        is RollingTimeWindow -> {
                            // The comparison is strict: with a limit of 7, a duration of 7 still
                            // goes to impressions and only 8 or more goes to segmentation.
                            if (window.duration > context.rollingWindowLimit) {
                                segmentationSession.calculate(metric, context)
                            } else {
                                impressions.calculate(metric, context)
                            }
                        }
                    }
                }
            }

            MetricId.PurchaseAmountCents,
            MetricId.PurchaseCount -> {
                purchases.calculate(metric, context)
            }

        }
    }
}
