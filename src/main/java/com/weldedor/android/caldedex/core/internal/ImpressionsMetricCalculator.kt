/*
 * Computes one numeric metric over stored impressions. calculate returns an empty result when the
 * matcher's ad-type or ad-space list is empty. Otherwise it builds a set of filters from the
 * matcher and the metric's time window. dispatchByAdType then chooses the data-source query by
 * metric id, and calculate logs that result.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

internal class ImpressionsMetricCalculator(private val dataSource: RoomImpressionDataSource) : MetricCalculator {

    override suspend fun calculate(
        metric: Metric,
        context: EvaluationContext,
    ): MetricResult {
        val adTypes = metric.matcher?.adTypes
        val adSpaces = metric.matcher?.adSpaces
        // An empty list returns an empty result without any query, while a null list simply adds
        // no filter.
        return if (adTypes?.isEmpty() == true || adSpaces?.isEmpty() == true) {
            CaldeDexLogger.warning(MetricsLogMessages.category) { emptyInputMessage() }
            MetricResult.EmptyMetricResult
        } else {
            // The set holds one filter per non-null matcher list plus at most one time filter, and
            // toSet removes duplicate ad types or spaces.
            val filters = buildSet {
                adTypes?.toSet()?.let { add(ImpressionFilter.AdTypeFilter(it)) }
                adSpaces?.toSet()?.let { add(ImpressionFilter.AdSpaceFilter(it)) }
                when (val window = metric.window) {
                    is TimeWindow.RollingTimeWindow -> add(
                        ImpressionFilter.TimeRangeFilter(
                            from = context.now.time - window.duration.inWholeMilliseconds,
                            to = context.now.time
                        )
                    )

                    TimeWindow.AllTimeWindow -> add(ImpressionFilter.SinceFilter(context.sessionId))

                    // No time filter is added here, so only the ad-type and ad-space filters
                    // apply.
                    TimeWindow.NoTimeWindow -> {}
                }
            }

            // The info log also fires for the empty result from an unhandled metric id.
            dispatchByAdType(metric, filters).also { result ->
                CaldeDexLogger.info(MetricsLogMessages.category) { resultMessage(result, metric) }
            }
        }
    }

    private suspend fun dispatchByAdType(
        metric: Metric,
        filters: Set<ImpressionFilter>,
    ): MetricResult = when (metric.metricId) {
        CountImpressions -> {
            val count = dataSource.countImpressions(filters)
            MetricResult.MetricValue(count.toDouble())
        }

        AverageCPM -> {
            val count = dataSource.countImpressions(filters).toDouble()
            // Zero impressions gives 0.0 instead of dividing by zero; summed values of 5,000 over
            // 2 impressions give 5,000 / 2 / 1,000 = 2.5.
            val averageCPM = if (count > 0) dataSource.sumValues(filters) / count / 1000.0 else 0.0
            MetricResult.MetricValue(averageCPM)
        }

        TotalRevenue -> {
            val totalRevenue = dataSource.sumValues(filters)
            MetricResult.MetricValue(totalRevenue)
        }

        AverageImpressionsPerSecond -> {
            val totalMillis = dataSource.totalMillis(filters)
            // The data source's millisecond total becomes seconds, so 4,500 ms gives 4.5.
            val averageSeconds = (totalMillis.toDouble() / 1000)
            MetricResult.MetricValue(averageSeconds)
        }

        LatestCPM -> dataSource.latestValue(filters)
            .let { latest ->
                MetricResult.MetricValue(latest / 1000.0)
            }

        // The maximum is returned as the data source gives it, without dividing by 1,000.
        MaxCPM -> dataSource.maxValue(filters)
            .let { result ->
                MetricResult.MetricValue(result)
            }

        else -> {
            // Any other metric id is logged as unhandled and yields an empty result.
            CaldeDexLogger.warning(MetricsLogMessages.category) { unhandledAdTypeMessage(metric) }
            MetricResult.EmptyMetricResult
        }
    }

    companion object {
        /**
         * These message builders are called only inside the logger lambdas.
         */
        @Suppress("NOTHING_TO_INLINE")
        private inline fun resultMessage(result: MetricResult, metric: Metric): String =
            "Impression Metrics returned $result for ${metric.metricId}"

        @Suppress("NOTHING_TO_INLINE")
        private inline fun unhandledAdTypeMessage(metric: Metric): String =
            "Impression Metrics received unhandled ${metric.metricId}"

        @Suppress("NOTHING_TO_INLINE")
        private inline fun emptyInputMessage(): String =
            "Impression Metrics received empty adTypes or adSpaces"
    }
}
