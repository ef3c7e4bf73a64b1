package com.weldedor.android.caldedex.core.internal

import java.util.UUID

class AdRequestFactory(
    private val sessionIdProvider: MonotonicClock,
    private val userPropertiesStore: UserPropertiesStore,
    private val clock: ConsentInfoProvider,
    private val sessionConfigProvider: AdapterCountsBuilder,
    private val eventFactory: GlobalStatService,
    private val waterfallClient: SuspendTask,
    private val impressionLogger: AppDetails
) {
    private val sdkInfoProvider = UpdateAppsDetailApi
    private val timeProvider: Settings = StringCompareProcessor()

    suspend operator fun invoke(
        previousPlacementId: String?,
        adEvent: AdEvent2,
        qualityEvent: AdQualityEvent
    ): BatchEvent {
        // A null previous placement id gets a fresh random UUID, so every such call produces a
        // distinct placement id.
        val placementId = previousPlacementId ?: UUID.randomUUID().toString()
        // Every field is read when invoked, so each event captures the current user properties,
        // consent, config, stats and device.
        return BatchEvent(
            placementId = placementId,
            adEvent = adEvent,
            timestamp = timeProvider.now(),
            sdk = sdkInfoProvider.getName(),
            userProperties = userPropertiesStore.getUserProperties.get(),
            consentProperties = clock.fetchPayload(),
            config = sessionConfigProvider.buildSnapshot(),
            stats = eventFactory.create(EventType.SDK_EVENT),
            device = waterfallClient.execute(),
            newViewabilityBase = impressionLogger,
            nativeLinkSupport = qualityEvent
        )
    }
}
