/*
 * Computes purchase-based metrics from a purchase repository. calculate picks a report by the
 * metric's time window and returns an empty result if the sku filter is an empty set or no report
 * exists. Otherwise it sums purchase counts or amounts, optionally limited to the metric's skus,
 * and logs each outcome under the metrics category.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

class PurchasesMetricCalculator(repository: DefaultPurchaseRepository) : MetricCalculator {

    private val repository: PurchaseRepository = repository

    override suspend fun calculate(metric: Metric, evaluationContext: EvaluationContext): MetricResult {
        val skuMatcher = metric.matcher
        // An empty set returns an empty result, while a null matcher or a null sku set means no
        // sku filter at all.
        if (skuMatcher?.skus?.isEmpty() == true) {
            CaldeDexLogger.warning(MetricsLogMessages.category) {
                emptySkuMessage()
            }
            return MetricResult.EmptyMetricResult
        } else {
            val purchasesReport = when (val timeWindow = metric.window) {
                // The all-time window asks for the report keyed by the current session id.
                TimeWindow.AllTimeWindow -> repository.getReport(evaluationContext.sessionId)
                is TimeWindow.RollingTimeWindow -> {
                    // The rolling window covers the last duration up to now; for example, now at
                    // 10_000_000 ms with a one-hour duration gives the range 6_400_000 to
                    // 10_000_000.
                    repository.getReport(evaluationContext.now.time - timeWindow.duration.inWholeMilliseconds, evaluationContext.now.time)
                }

                TimeWindow.NoTimeWindow -> repository.getReport()
            } ?: run {
                CaldeDexLogger.warning(MetricsLogMessages.category) {
                    noReportMessage(metric, evaluationContext)
                }
                return MetricResult.EmptyMetricResult
            }
            val result = sumMetricValues(metric, purchasesReport, skuMatcher?.skus)
            CaldeDexLogger.info(MetricsLogMessages.category) {
                returnedMetricMessage(result, metric)
            }
            return result
        }
    }

    private companion object {
        // Only purchase metrics are computed here; purchases are restricted to the given skus when present.
        private fun sumMetricValues(metric: Metric, report: PurchasesReport, skus: Set<String>?): MetricResult {
            // The when has no else branch, so every MetricId must appear in one of these groups
            // for this to compile.
            return when (metric.metricId) {
                MetricId.CurrentSession,
                MetricId.CurrentSessionWithType,
                MetricId.CurrentSessionWithTypeAndPlacement,
                MetricId.ImpressionCount,
                MetricId.ImpressionCountWithType,
                MetricId.ImpressionCountWithTypeAndPlacement,
                MetricId.RequestAttemptsCount,
                MetricId.RequestFillsCount,
                MetricId.RequestNoFillsCount,
                MetricId.RequestFailuresCount,
                MetricId.ImpressionRevenue,
                MetricId.ImpressionRevenueWithType,
                MetricId.ImpressionRevenueWithTypeAndPlacement,
                -> {
                    // Non-purchase metrics are not computed here and yield an empty result with a
                    // warning.
                    CaldeDexLogger.warning(MetricsLogMessages.category) {
                        unhandledMetricMessage(metric)
                    }
                    MetricResult.EmptyMetricResult
                }

                MetricId.PurchaseCount -> {
                    // Counts are widened to Long before summing; for example, matching purchases
                    // with counts 2 and 3 give 5, and no matches give 0 rather than an empty
                    // result.
                    MetricResult.MetricValue(
                        report.purchases.filter { purchase ->
                            skus == null || purchase.sku in skus
                        }.sumOf {
                            it.count.toLong()
                        }
                    )
                }

                MetricId.PurchaseRevenue -> {
                    // Sums amount over the same sku filter; no matching purchases yields zero.
                    MetricResult.MetricValue(
                        report.purchases.filter { purchase ->
                            skus == null || purchase.sku in skus
                        }.sumOf { it.amount }
                    )
                }
            }
        }

        private fun emptySkuMessage(): String = "Purchases Metrics received empty sku"

        private fun noReportMessage(metric: Metric, evaluationContext: EvaluationContext): String =
            "Purchases Metrics found no report for window ${metric.window}, context $evaluationContext"

        private fun returnedMetricMessage(result: MetricResult, metric: Metric): String =
            "Purchases Metrics returned $result for metric ${metric.metricId}"

        private fun unhandledMetricMessage(metric: Metric): String =
            "Purchases Metrics received unhandled ${metric.metricId}"
    }
}
