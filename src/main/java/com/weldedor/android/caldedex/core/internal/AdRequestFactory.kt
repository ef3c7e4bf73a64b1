package com.weldedor.android.caldedex.core.internal

import java.util.UUID

/**
 * Builds the analytics events ([BatchEvent]) that the [EventStore] keeps: what happened, with the
 * user properties, device, consent, lifetime stats and ad repository scope of the moment.
 */
internal class AdRequestFactory(
    private val timeProvider: Clock2,
    private val userPropertiesStore: UserPropertiesStore,
    private val clock: PayloadSource,
    private val sessionConfigProvider: () -> SessionScope?,
    private val eventFactory: GlobalStatsProvider,
    private val waterfallClient: SuspendTask,
) {
    /** An ad lifecycle's event, named by its [eventType]. */
    suspend fun createAdRequest(adSpace: String?, eventType: AdEvent2, event: AdQualityEvent): BatchEvent =
        invoke(adSpace, eventType.name, EventSource.Ad, event)

    /** An app's or a plugin's event, named by its source. */
    suspend fun createAdRequest(placementId: String?, eventType: EventSource, payload: AdQualityEvent): BatchEvent =
        invoke(placementId, eventType.value, eventType, payload)

    suspend operator fun invoke(
        previousPlacementId: String?,
        name: String,
        source: EventSource,
        qualityEvent: AdQualityEvent
    ): BatchEvent {
        // A null previous placement id gets a fresh random UUID, so every such call produces a
        // distinct placement id.
        val placementId = previousPlacementId ?: UUID.randomUUID().toString()
        // Every field is read when invoked, so each event captures the current user properties,
        // consent, config, stats and device.
        return BatchEvent(
            eventId = placementId,
            name = name,
            source = source,
            createdAt = timeProvider.now(),
            origin = userPropertiesStore.userProperties.get(),
            consent = clock.fetchPayload(),
            user = sessionConfigProvider(),
            network = eventFactory.createStats(GlobalStats.Source.SDK_EVENT),
            context = waterfallClient.collectDeviceInfo(),
            details = qualityEvent
        )
    }
}
