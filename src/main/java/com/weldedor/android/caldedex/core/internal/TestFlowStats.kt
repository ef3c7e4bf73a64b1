/*
 * Per-test-flow statistics written by Gson under short JSON keys. The nested mapper builds one
 * instance for each test flow in a behavioral stats report. It copies the sample count and
 * converts two millisecond durations to whole seconds. It also rekeys the per-ad-type map by key
 * value and maps every purchase product.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal class TestFlowStats(
    @SerializedName("tf_id")
    private val testFlowId: Long,

    @SerializedName("sc")
    private val sampleCount: Int,

    @SerializedName("uat")
    private val uniqueAdTypeCount: Int,

    @SerializedName("utt")
    private val uniqueTestTypeCount: Int,

    @SerializedName("by_type")
    private val byAdType: Map<String, BidImpressionDto>,

    @SerializedName("iap")
    private val inAppProducts: List<PurchaseSerializedData>
) {

    /**
     * This mapper converts [BehavioralStatsReport2.testFlows] into [TestFlowStats] used by the serializer.
     */
    object TestFlowStatsMapper {
        /**
         * Returns null when the response or its testFlows is null.
         */
        fun fromResponse(response: BehavioralStatsReport2?): List<TestFlowStats>? {
            return response?.testFlows?.map { (testFlowId, testFlow) ->
                val sessionReport = testFlow.sessionReport
                TestFlowStats(
                    testFlowId = testFlowId,
                    sampleCount = sessionReport.sampleCount,
                    uniqueAdTypeCount = (sessionReport.adTypeDurationMillis / 1000).toInt(),
                    uniqueTestTypeCount = (sessionReport.testTypeDurationMillis / 1000).toInt(),
                    byAdType = sessionReport.byAdType
                        .mapKeys { it.key.value }
                        .mapValues { (_, adType) ->
                            BidImpressionDto(adType.impressions, adType.cpm, adType.classification, adType.viewTime)
                        },
                    inAppProducts = testFlow.purchasesReport.products.map {
                        // A count of zero or less is stored as null, which Gson leaves out by
                        // default.
                        val count: Int = it.unconvertedCount
                        PurchaseSerializedData(
                            it.sku,
                            it.purchaseCount,
                            it.usdAmount,
                            if (count > 0) count else null
                        )
                    }
                )
            }
        }
    }
}
