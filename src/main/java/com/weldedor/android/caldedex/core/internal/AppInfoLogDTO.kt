package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName as SerialName

/**
 * Identifies the application and host environment.
 * The secondary constructor fixes [platform] and [sdkVersion]; all other fields are provided by the caller.
 */
internal data class AppInfoLogDTO(
    @SerialName("app_key")         val appKey: String,
    @SerialName("app_version")     val appVersion: String,
    @SerialName("bundle_id")       val bundleId: String,
    val platform: String,
    @SerialName("sdk_version")     val sdkVersion: String,
    @SerialName("client_version")  val clientVersion: String?,
    val test: Boolean,
    val verbose: Boolean
) {
    /**
     * Platform and sdkVersion are fixed constants here, so they change only with the SDK build.
     */
    constructor(
        appKey: String,
        appVersion: String,
        bundleId: String,
        clientVersion: String?,
        test: Boolean,
        verbose: Boolean
    ) : this(appKey, appVersion, bundleId, "android", "1.171.0", clientVersion, test, verbose)
}

internal typealias AppInfoLogDto = AppInfoLogDTO
