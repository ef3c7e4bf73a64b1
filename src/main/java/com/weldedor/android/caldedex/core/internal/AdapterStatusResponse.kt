package com.weldedor.android.caldedex.core.internal

/**
 * Only status is non-nullable; the other three fields may be null.
 */
internal class AdapterStatusResponse(
    @u5.c_2("status") private val status: Int,
    @u5.c_2("provider_name") private val providerName: String?,
    @u5.c_2("provider_version") private val providerVersion: String?,
    @u5.c_2("can_request_ads") private val canRequestAds: Boolean?
)
