/*
 * Parses batch notifier settings from JSON and converts them into BatchConfig, resolving each
 * trigger name into an AdEvent2 and keeping size and idle limits unchanged.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/**
 * maxIdle is read from max_idle_ms, so its value is in milliseconds.
 */
internal data class BatchNotifierConfigDTO(
    @SerializedName("triggers")
    var triggers: List<String>,

    @SerializedName("max_size")
    var maxSize: Int,

    @SerializedName("max_idle_ms")
    var maxIdle: Long,

    @SerializedName("ignore_ban_triggers")
    var ignoreBanTriggers: Boolean?
) {
    /**
     * Trigger names that AdEvent2.fromValue cannot resolve are dropped silently. A missing
     * ignore_ban_triggers becomes false.
     */
    fun toModel(): BatchConfig =
        BatchConfig(
            triggers = triggers.mapNotNull { AdEvent2.fromValue(it) },
            maxSize = maxSize,
            maxIdle = maxIdle,
            ignoreBanTriggers = ignoreBanTriggers ?: false
        )
}
