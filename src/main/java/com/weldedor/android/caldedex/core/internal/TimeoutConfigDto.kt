/*
 * Gson-filled timeout settings, converted into a detector configuration.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class TimeoutConfigDto {

    @SerializedName("max_sec")
    private var maxSeconds: Long = 0

    @SerializedName("exclude_ban")
    private var excludeBan: Boolean? = null

    @SerializedName("ban_max_rec")
    private var banMaxRecords: Int? = null

    /**
     * An absent max_sec keeps 0 and becomes a zero duration. A missing exclude_ban becomes false,
     * and a null ban_max_rec passes through. Example: max_sec 30 gives 30 seconds.
     */
    fun toDetectorConfig(): DetectorConfig {
        val maxTimeout = maxSeconds.toDuration(DurationUnit.SECONDS)
        return DetectorConfig(maxTimeout, excludeBan ?: false, banMaxRecords)
    }
}
