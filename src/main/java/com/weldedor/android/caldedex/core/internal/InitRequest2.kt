/*
 * Describes the init request body for Gson: app, SDK and device info, user properties and an
 * optional context, each under its @SerializedName key. Only test and verbose are public, and
 * under Gson's default settings a null context is left out of the JSON.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.android.caldedex.unityproxy.dto.UserPropertiesDto
import com.google.gson.annotations.SerializedName

internal class InitRequest2(
    @SerializedName("app")
    private val app: AppInfo,
    @SerializedName("sdk")
    private val sdk: SdkInfoDto,
    @SerializedName("test")
    val test: Boolean,
    @SerializedName("verbose")
    val verbose: Boolean,
    @SerializedName("device")
    private val device: DeviceDTO,
    @SerializedName("user_properties")
    private val userProperties: UserPropertiesDto,
    @SerializedName("context")
    private val context: UserContextDto?
)
