/*
 * Gson-filled cache rules that are converted into a capping configuration. Waterfall rules,
 * snapshot seconds and timeout settings each map to their domain form.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName as JsonName
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class CacheRulesDto {
    @JsonName("rules")
    private var rules: List<WaterfallRuleDto>? = null

    @JsonName("snapshot_sec")
    private var snapshotSec: Long = 0L

    @JsonName("imp_ret")
    private lateinit var impRet: TimeoutConfigDto

    /**
     * impRet must have been set by deserialization before this call, or the lateinit access
     * throws. A missing snapshot_sec gives a zero interval.
     */
    fun toDomain(): CappingConfiguration {
        return CappingConfiguration(
            rules = WaterfallRuleMapper.map(rules),
            snapshotInterval = snapshotSec.toDuration(DurationUnit.SECONDS),
            flowSettings = impRet.toDetectorConfig(),
        )
    }
}
