/*
 * Holds per-ad-format lists of event names that Gson reads from short JSON keys, and turns them
 * into an EventsSampling whose lists hold AdEvent2 values.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName as JsonKey

@Suppress("NON_PUBLIC_CALL_FROM_PUBLIC_INLINE", "LongParameterList")
internal data class EventsSamplingDTO(
    @field:JsonKey("ban") private val banner: List<String>? = null,
    @field:JsonKey("itt") private val interstitial: List<String>? = null,
    @field:JsonKey("rew") private val rewarded: List<String>? = null,
    @field:JsonKey("apo") private val appOpen: List<String>? = null,
    @field:JsonKey("nat") private val native: List<String>? = null,
) {
    /**
     * A null list stays null. Names for which AdEvent2.fromValue returns null are dropped, so a
     * list made only of such names becomes empty, not null.
     */
    fun toDomain(): EventsSampling = EventsSampling(
        banner = banner?.mapNotNull { AdEvent2.fromValue(it) },
        interstitial = interstitial?.mapNotNull { AdEvent2.fromValue(it) },
        rewarded = rewarded?.mapNotNull { AdEvent2.fromValue(it) },
        appOpen = appOpen?.mapNotNull { AdEvent2.fromValue(it) },
        `native` = native?.mapNotNull { AdEvent2.fromValue(it) },
    )
}
