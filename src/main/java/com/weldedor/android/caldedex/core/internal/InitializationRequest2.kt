package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/**
 * The nullable fields (lts, cmp_result, tfs, lss, debugging, context) are null when their source
 * data is missing.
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
    val device: DeviceDto,

    @SerializedName("app_status")
    val appStatus: AppStatusDto,

    @SerializedName("user_properties")
    val userProperties: UserPropertiesDto,

    @SerializedName("consent")
    val consentInformation: ConsentDataDto,

    @SerializedName("lts")
    val lifeTimeScopeDto: SessionMetricsDto?,

    @SerializedName("cmp_result")
    val cmpAutomationResult: AdapterStatusResponse?,

    @SerializedName("tfs")
    val behavioralStatsReportTimeSeries: List<TestFlowStats>?,

    @SerializedName("lss")
    val lastSessionsReport: List<LastSessionReport>?,

    @SerializedName("debugging")
    val debugging: DebuggingDto?,

    @SerializedName("context")
    val userContext: UserContextDto?
) {

    object Factory {

        /**
         * The context is passed through unchanged. Both tfs and lss are built from
         * behavioralStatsReportTimeSeries, and lss uses its nullable lastSessions.
         */
        fun create(
            initializationRequest: InitializationRequest,
            context: UserContextDto?,
        ): InitializationRequestDTO {
            // sdk is built by DeviceInfoFactory from appDetails, not from the device snapshot.
            return InitializationRequestDTO(
                sessionId = initializationRequest.sessionId,
                app = AppInfoFactory.create(initializationRequest.appDetails),
                sdk = DeviceInfoFactory.create(initializationRequest.appDetails),
                test = initializationRequest.test,
                verbose = initializationRequest.verbose,
                device = DeviceDto.fromSnapshot(initializationRequest.device),
                appStatus = initializationRequest.appStatus.run {
                    // These arguments are positional, so their order must match the AppStatusDto
                    // constructor. Swapping two arguments of the same type would still compile.
                    AppStatusDto(visibility, readyPartners, memoryAppUsage, memoryAppFreePercentage, memoryAppThreshold, lastExitReason)
                },
                userProperties = UserPropertiesDto.Factory.create(initializationRequest.userProperties),
                consentInformation = ConsentDataDto.Factory.fromSettings(initializationRequest.consent),
                lifeTimeScopeDto = SessionMetricsDto.Mapper.fromDomain(initializationRequest.globalStatsReport.lifeTimeScope),
                cmpAutomationResult = initializationRequest.consent.cmpResult?.let {
                    // This is only built when consent has a cmpResult. The status is sent as its
                    // code.
                    AdapterStatusResponse(
                        status = it.status.code,
                        cmpProviderName = it.cmpProviderName,
                        cmpProviderVersion = it.cmpProviderVersion,
                        canRequestAds = it.canRequestAds
                    )
                },
                behavioralStatsReportTimeSeries = TestFlowStats.TestFlowStatsMapper.fromResponse(initializationRequest.behavioralStatsReportTimeSeries),
                lastSessionsReport = LastSessionReport.Mapper.fromResponse(initializationRequest.behavioralStatsReportTimeSeries?.lastSessions),
                debugging = initializationRequest.debugging?.let { domain ->
                    DebuggingDto(
                        targetedABs = domain.targetedABs.map { TargetAbDto(it.id, it.group) },
                        excludeEPs = domain.excludeEps
                    )
                },
                userContext = context
            )
        }
    }
}
