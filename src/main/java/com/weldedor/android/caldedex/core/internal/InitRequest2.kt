package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Gson omits null fields unless serializeNulls is set, so a null context drops the "context" key.
 */
class InitRequest2(
    @SerializedName("app")
    private val app: AppInfo,
    @SerializedName("sdk")
    private val sdk: SdkInfoDto,
    @SerializedName("test")
    private val test: Boolean,
    @SerializedName("verbose")
    private val verbose: Boolean,
    @SerializedName("device")
    private val device: DeviceDto,
    @SerializedName("user_properties")
    private val userProperties: UserProperties2,
    @SerializedName("context")
    private val context: UserContextDto?
)
