/*
 * Holds an adapter status read through Gson, whose SerializedName keys map the JSON fields status,
 * provider_name, provider_version and can_request_ads.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal class AdapterStatusResponse(
    @SerializedName("status") private val status: Int,
    @SerializedName("provider_name") private val providerName: String?,
    @SerializedName("provider_version") private val providerVersion: String?,
    @SerializedName("can_request_ads") private val canRequestAds: Boolean?
)
