package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/** The app part of the backend requests. */
internal class AppInfo(
    @SerializedName("app_key") private val appKey: String,
    @SerializedName("bundle_id") private val bundleId: String,
    @SerializedName("app_version") private val appVersion: String,
    @SerializedName("platform") private val platform: String,
)
