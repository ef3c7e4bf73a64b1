package com.weldedor.android.caldedex.core.internal

internal class SessionStarter(
    private val settings: Lazy<AppDetails>,
    private val userRepository: SuspendTask,
    private val sessionCounter: UserPropertiesStore,
    private val eventTracker: GlobalStatsProvider,
    private val sdkEventSink: PayloadSource
) {
    /**
     * Suspends while device info is fetched. Flags are read from SdkConfig.initSettings on each
     * call; the app's details once the SDK's start has set them.
     */
    suspend fun startSession(purchase: PurchaseEntity): Purchase2 {
        return Purchase2(
            entity = purchase,
            sessionId = SdkConfig.INSTANCE.name,
            test = SdkConfig.INSTANCE.config.test,
            verbose = SdkConfig.INSTANCE.config.verbose,
            context = settings.value,
            deviceInfo = userRepository.collectDeviceInfo(),
            userProperties = sessionCounter.userProperties.get(),
            consent = sdkEventSink.fetchPayload(),
            sessionMetrics = eventTracker.createStats(GlobalStats.Source.SDK_EVENT),
            abTests = SdkConfig.adapters,
        )
    }
}
