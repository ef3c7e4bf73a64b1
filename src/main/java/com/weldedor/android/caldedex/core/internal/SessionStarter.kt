package com.weldedor.android.caldedex.core.internal

internal class SessionStarter(
    private val settings: AppDetails,
    private val userRepository: SuspendTask,
    private val sessionCounter: UserPropertiesStore,
    private val eventTracker: EventSourceFactory,
    private val sdkEventSink: PayloadSource
) {
    /**
     * Suspends while device info is fetched. Flags are read from SdkConfig.initSettings on each
     * call.
     */
    suspend fun startSession(purchase: PurchaseInfo): Purchase2 {
        return Purchase2(
            identifiers = purchase,
            caldeDexVersion = SdkConfig.name,
            useLarge = resolveInitFlags(SdkConfig.initSettings).useLarge,
            useBidFlag = resolveInitFlags(SdkConfig.initSettings).useBidFlag,
            appDetails = settings,
            deviceInfo = userRepository.fetch(),
            userProperties = sessionCounter.userProperties.get(),
            fetchedPayload = sdkEventSink.fetchPayload(),
            eventSource = eventTracker.create(EventSource.Kind.SDK_EVENT),
            abTests = SdkConfig.adapters,
        )
    }
}
