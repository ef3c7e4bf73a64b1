package com.weldedor.android.caldedex.core.internal

import com.drabenex.android.caldedex.unityproxy.dto.UserPropertiesDto
import com.google.gson.annotations.SerializedName

/**
 * API request structures for the Session endpoint.
 */

/**
 * Complete request payload for session endpoint.
 * Field name mapping:
 * - sessionId -> session_id
 * - app -> app
 * - sdk -> sdk
 * - appStatus -> app_status
 * - user -> user_properties
 * - test -> test
 * - verbose -> verbose
 * - device -> device
 * - errorDetails -> error_details
 * - consent -> consent
 * - lts -> lts
 * - abTests -> ab_tests
 * - context -> context
 */
internal data class SessionRequest(
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("app")
    val app: AppInfo,
    @SerializedName("sdk")
    val sdk: SdkInfoDto,
    @SerializedName("app_status")
    val appStatus: AppStatusDto?,
    @SerializedName("user_properties")
    val userProperties: UserPropertiesDto,
    @SerializedName("test")
    val test: Boolean,
    @SerializedName("verbose")
    val verbose: Boolean,
    @SerializedName("device")
    val device: DeviceDTO?,
    @SerializedName("error_details")
    val errorDetails: DiagnosticEvent,
    @SerializedName("consent")
    val consent: ConsentData2,
    @SerializedName("lts")
    val lts: SessionMetricsDto?,
    @SerializedName("ab_tests")
    val abTests: List<AdRef>?,
    @SerializedName("context")
    val context: UserContextDto?,
)
