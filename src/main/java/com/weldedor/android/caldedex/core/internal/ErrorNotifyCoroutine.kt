/*
 * Builds an error report from app, device, consent, metrics, experiment and user-context data plus
 * the given ad request, posts it through the repository, and passes any context in the server's
 * reply back to fallback. All values are gathered before the post starts. Whether the post is
 * wrapped in retryWithBackoff depends on the report-retry toggle.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.android.caldedex.unityproxy.dto.UserPropertiesDto
import com.drabenex.caldedex.core.utils.CaldeDexToggles

internal suspend fun ErrorReporter.notifyError(adRequest: AdRequest2) {
    val sessionId = IdGenerator.generate()
    val appInfo = AppInfoFactory.create(configProvider)
    val deviceInfo = DeviceInfoFactory.create(configProvider)
    val appStatusDto = settings.get().toAppStatusDto()
    val localUserPropertiesDto = UserPropertiesDto.from(clock.userProperties.get())
    val silent = isDebug
    val fatal = isEnabled
    val device = DeviceDTO.fromSnapshot(logSink.collectDeviceInfo())
    val diagnostic = DiagnosticEvent.fromAdRequest(adRequest)
    val consent = ConsentData2.Factory.fromSettings(policy.fetchPayload())
    val sdkMetrics = SessionMetricsDto.Mapper.fromDomain(eventSink.createStats(GlobalStats.Source.SDK_EVENT).metrics)
    val experiments = adRequest.toAbTestsRef()
    // Null when fallback or its userContext() is null, so the request then carries no user
    // context.
    val contextData = fallback?.userContext()?.toUserContextDto()
    // Arguments are positional, so their order must match the SessionRequest constructor.
    val sessionRequest = SessionRequest(
        sessionId,
        appInfo,
        deviceInfo,
        appStatusDto,
        localUserPropertiesDto,
        silent,
        fatal,
        device,
        diagnostic,
        consent,
        sdkMetrics,
        experiments,
        contextData,
    )

    // Without the toggle a single post is made; with it, the same request object is reused for
    // every attempt.
    val response =
        if (!CaldeDexToggles.isSendReportsRetryEnabled()) {
            repository.postError(sessionRequest)
        } else {
            retryWithBackoff(3, 1000L, 6000L, 5.0) {
                repository.postError(sessionRequest)
            }
        }
    // Runs only after postError returns; skipped if fallback is null, and a missing body or
    // context passes null to update.
    fallback?.update(response.body()?.context()?.toModel())
}

/**
 * Copies six AppInfo2 fields into AppStatusDto by position for the report above.
 */
private fun AppInfo2.toAppStatusDto() =
    AppStatusDto(state, networks, memoryUsage, memoryFreePercentage, memoryMax, exitReasonKey)
