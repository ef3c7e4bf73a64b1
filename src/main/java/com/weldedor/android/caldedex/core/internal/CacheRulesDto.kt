package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName as JsonName
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class CacheRulesDto {
    @JsonName("rules")
    private var rules: List<WaterfallRuleDto>? = null

    /**
     * This defaults to zero seconds. A value of 30 becomes a 30-second duration.
     */
    @JsonName("snapshot_sec")
    private var snapshotSec: Long = 0L

    @JsonName("imp_ret")
    private lateinit var impRet: TimeoutConfigDto

    fun toDomain(): CacheRules {
        return CacheRules(
            rules = WaterfallRuleMapper.map(rules),
            snapshotSec = snapshotSec.toDuration(DurationUnit.SECONDS),
            impRet = impRet.toDetectorConfig(),
        )
    }
}
