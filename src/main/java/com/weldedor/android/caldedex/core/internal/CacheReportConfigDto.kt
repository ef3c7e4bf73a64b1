/*
 * Settings for the cache report, read by Gson and turned into a CacheReportConfig by toModel.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal data class CacheReportConfigDto(
    @SerializedName("phases")
    private val phases: List<String>?,
    @SerializedName("max_size")
    private val maxSize: Int?,
    @SerializedName("max_partner_size")
    private val maxPartnerSize: Int?,
    @SerializedName("partner_filter")
    private val partnerFilter: List<String>?,
) {
    /**
     * Missing phases become an empty list; the size limits and the partner filter stay null when
     * absent.
     */
    fun toModel() = CacheReportConfig(phases.orEmpty(), maxSize, maxPartnerSize, partnerFilter)
}
