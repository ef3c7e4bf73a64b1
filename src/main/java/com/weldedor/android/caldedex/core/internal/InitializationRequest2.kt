/*
 * Defines the JSON body of the initialization request and builds it from the domain
 * InitializationRequest. Gson writes each field under its SerializedName key, so a Kotlin name can
 * differ from its wire name. The Factory converts each nested domain object through its own mapper
 * or constructor and passes the user context through unchanged.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.android.caldedex.unityproxy.dto.UserPropertiesDto
import com.google.gson.annotations.SerializedName

/**
 * The last six fields are nullable, while consent and user properties are always set. Some wire
 * keys are abbreviated: for example, lifeTimeScopeDto is sent as lts and lastSessionsReport as
 * lss.
 */
internal data class InitializationRequestDTO(
    @SerializedName("session_id")
    val sessionId: String,

    @SerializedName("app")
    val app: AppInfo,

    @SerializedName("sdk")
    val sdk: SdkInfoDto,

    @SerializedName("test")
    val test: Boolean,

    @SerializedName("verbose")
    val verbose: Boolean,

    @SerializedName("device")
    val device: DeviceDTO,

    @SerializedName("app_status")
    val appStatus: AppStatusDto,

    @SerializedName("user_properties")
    val userProperties: UserPropertiesDto,

    @SerializedName("consent")
    val consentInformation: ConsentData2,

    @SerializedName("lts")
    val lifeTimeScopeDto: SessionMetricsDto?,

    @SerializedName("cmp_result")
    val cmpAutomationResult: AdapterStatusResponse?,

    @SerializedName("tfs")
    val behavioralStatsReportTimeSeries: List<TestFlowStats>?,

    @SerializedName("lss")
    val lastSessionsReport: List<LastSessionReport>?,

    @SerializedName("debugging")
    val debugging: DebuggingDTO?,

    @SerializedName("context")
    val userContext: UserContextDto?
) {

    object Factory {

        /**
         * context is supplied separately from initializationRequest and may be null.
         */
        fun create(
            initializationRequest: InitializationRequest,
            context: UserContextDto?,
        ): InitializationRequestDTO {
            // cmpAutomationResult and debugging are null whenever their domain counterparts are
            // null. The last-sessions list is read from behavioralStatsReportTimeSeries through a
            // safe call, so a missing time series hands the mapper null.
            return InitializationRequestDTO(
                sessionId = initializationRequest.sessionId,
                app = AppInfoFactory.create(initializationRequest.appDetails),
                sdk = DeviceInfoFactory.create(initializationRequest.appDetails),
                test = initializationRequest.test,
                verbose = initializationRequest.verbose,
                device = DeviceDTO.fromSnapshot(initializationRequest.device),
                appStatus = initializationRequest.appStatus.run {
                    // The arguments are positional, so their order must match the AppStatusDto
                    // constructor.
                    AppStatusDto(state, networks, memoryUsage, memoryFreePercentage, memoryMax, exitReasonKey)
                },
                userProperties = UserPropertiesDto.from(initializationRequest.userProperties),
                consentInformation = ConsentData2.fromSettings(initializationRequest.consent),
                lifeTimeScopeDto = SessionMetricsDto.Mapper.fromDomain(initializationRequest.globalStatsReport.metrics),
                cmpAutomationResult = initializationRequest.consent.cmpResult?.let {
                    // The CMP status is sent as its code rather than as the status object.
                    AdapterStatusResponse(
                        status = it.status.code,
                        providerName = it.cmpProviderName,
                        providerVersion = it.cmpProviderVersion,
                        canRequestAds = it.canRequestAds
                    )
                },
                behavioralStatsReportTimeSeries = TestFlowStats.TestFlowStatsMapper.fromResponse(initializationRequest.behavioralStatsReportTimeSeries),
                lastSessionsReport = LastSessionReport.Mapper.fromResponse(initializationRequest.behavioralStatsReportTimeSeries?.lastSessions),
                debugging = initializationRequest.debugging?.let { domain ->
                    DebuggingDTO(
                        targetedABs = domain.targetedABs.map { TargetABDTO(it.id, it.group) },
                        excludeEps = domain.excludeEps
                    )
                },
                userContext = context
            )
        }
    }
}
