/*
 * Collects analytics events in memory and sends them as one request. save appends under a mutex
 * and either flushes at once or re-arms a single idle timer. flush takes and clears the pending
 * list under the same lock, builds a BatchRequest and hands it to BatchNotifierSendContinuation.
 * The continuation maps each domain event to its wire DTO, attaches the optional user context,
 * posts the batch, and on success stores the user context the server returns. Any failure surfaces
 * as an exception, which flush catches so it can put the events back at the head of the queue.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.android.caldedex.unityproxy.dto.UserPropertiesDto
import com.google.gson.JsonObject
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The analytics events batch (the [EventStore]): keeps the events and sends them as one batch to
 * caldedex/events, through [BatchNotifierSendContinuation], by the batch settings of
 * [SdkConfig.waterfallConfig]: on a trigger event, at maxSize events, maxIdle ms after the last
 * event; and when flushed. The test and verbose flags are the SDK's. A batch that fails to send
 * stays pending.
 */
internal class BatchNotifierRepositoryDefault(
    val api: EventsApi,
    val userContextRepository: UserContextService?,
    private val clock: Clock2,
    private val appDetails: AppDetails,
    private val behavioralStatsService: BehavioralStatsService?,
    private val scope: CoroutineScope,
) : EventStore {
    /**
     * Guards pending and idleFlush; it is released before any network call, so saves are not
     * blocked while a batch is in flight.
     */
    private val mutex = Mutex()
    private val pending = mutableListOf<BatchEvent>()
    /**
     * At most one idle timer is kept; each save cancels the previous one, so maxIdle counts from
     * the latest event.
     */
    private var idleFlush: Job? = null

    override suspend fun save(event: BatchEvent) {
        val config = SdkConfig.waterfallConfig.batch
        val sendNow = mutex.withLock {
            pending += event
            // Cancelled even when sending now, since that flush takes this event too.
            idleFlush?.cancel()
            // E.g. with maxSize 20 the 20th pending event sends at once, as does any event whose
            // name matches a configured trigger.
            val now = pending.size >= config.maxSize || config.triggers.any { it.name == event.name }
            if (!now) {
                idleFlush = scope.launch {
                    delay(config.maxIdle)
                    flush()
                }
            }
            now
        }
        // Called after withLock returns because flush takes the same mutex, and a kotlinx Mutex is
        // not reentrant.
        if (sendNow) {
            flush()
        }
    }

    override suspend fun flush() {
        // Snapshot and clear in one locked step, so events saved during the send start a new batch
        // instead of being sent twice.
        val events = mutex.withLock { pending.toList().also { pending.clear() } }
        if (events.isEmpty()) return
        // The test and verbose flags are read at send time, not when each event was saved.
        val initConfig = SdkConfig.INSTANCE.config
        val batch = BatchRequest(
            events = events,
            sentAt = clock.now(),
            context = appDetails,
            deviceInfo = behavioralStatsService?.currentStats(),
            test = initConfig.test,
            verbose = initConfig.verbose,
        )
        try {
            BatchNotifierSendContinuation(this, batch)()
        } catch (e: Exception) {
            // Failed events go back at the front, keeping their order ahead of anything saved
            // meanwhile: [a, b] failing while c arrived leaves [a, b, c]. They then wait for the
            // next save or flush.
            mutex.withLock { pending.addAll(0, events) }
            CaldeDexLogger.warning(tag = "BATCH-EVENTS") { "Events batch of ${events.size} not sent: ${e.message}" }
        }
    }
}

internal class BatchNotifierSendContinuation(
    private val owner: BatchNotifierRepositoryDefault,
    private val batch: BatchRequest,
) {
    suspend operator fun invoke() {
        // Without a user context repository the request carries a null userContext; otherwise each
        // item is copied field by field.
        val userContext = owner.userContextRepository?.userContext()?.let { userContext ->
            UserContextDto(
                values = userContext.values.map { item ->
                    UserContextItemDto(
                        encoding = item.encoding,
                        version = item.version,
                        hash = item.hash,
                        data = item.data
                    )
                }
            )
        }
        val batchRequest = BatchRequestDTO(
            events = batch.events.map { event ->
                val details = when (val eventDetails = event.details) {
                    is EventDetails.Generic -> mapGenericDetails(event.source, eventDetails)
                    is EventDetails.Status -> AnalyticsEvent3.AdOpportunity(
                        eventDetails.status.value,
                        eventDetails.message,
                        eventDetails.isPrimary,
                        eventDetails.isSecondary,
                        eventDetails.primaryNames,
                        eventDetails.secondaryNames,
                    )
                    is EventDetails.Properties -> AnalyticsEvent3.AppEvent(
                        eventDetails.name,
                        eventDetails.customProperties?.all,
                        eventDetails.flag,
                    )
                    is EventDetails.Failure -> {
                        val sourceValue = event.source.value
                        // Extra data sent along with a failure, per failure kind
                        val extra = when (eventDetails) {
                            is EventDetails.Failure.Plugin -> JsonObject().apply {
                                addProperty("reason", eventDetails.reason)
                            }
                        }
                        // The plugin failure's nested lifecycle is typed as Plugin, whatever
                        // source the outer event carries.
                        val nestedDetails = when (eventDetails) {
                            is EventDetails.Failure.Plugin -> mapGenericDetails(EventSource.Plugin, eventDetails.details)
                        }
                        AnalyticsEvent3.PluginEvent(
                            name = eventDetails.name,
                            source = sourceValue,
                            subEvent = eventDetails.message,
                            properties = extra,
                            lifecyclePayload = nestedDetails,
                        )
                    }
                }
                // The third header field is the event's age at send time, e.g. createdAt 1000 and
                // sentAt 4500 give 3500; the fourth the current session.
                AnalyticsEvent2(
                    AnalyticsEvent(
                        event.eventId,
                        event.name,
                        batch.sentAt - event.createdAt,
                        SdkConfig.INSTANCE.name,
                        UserPropertiesDto.from(event.origin),
                        DeviceDTO.fromSnapshot(event.context),
                        ConsentDataDto.fromSettings(event.consent),
                        SessionMetricsDto.Mapper.fromDomain(event.network.metrics),
                        SessionScopeDto.Mapper.fromResponse(event.user),
                    ),
                    details,
                )
            },
            app = AppInfoFactory.create(batch.context),
            sdk = DeviceInfoFactory.create(batch.context),
            behavioralStatsReportTimeSeries = TestFlowStats.TestFlowStatsMapper.fromResponse(batch.deviceInfo),
            lastSessionsReport = LastSessionReport.Mapper.fromResponse(batch.deviceInfo?.lastSessions),
            test = batch.test,
            verbose = batch.verbose,
            userContext = userContext
        )
        val response = owner.api.postEvents(batchRequest)
        if (response.isSuccessful) {
            // The server's user context replaces the stored one; a missing body or context passes
            // null to update.
            owner.userContextRepository?.update(response.body()?.userContext?.toModel())
        } else {
            // Thrown so that flush re-queues the batch and logs the status code.
            throw Exception("Error sending batch. Request failed: code = ${response.code()}")
        }
    }

    /** An ad lifecycle's waterfall, typed with the source it is sent for. */
    private fun mapGenericDetails(source: EventSource, details: EventDetails.Generic): AnalyticsEvent3.Waterfall =
        details.waterfall.copy(type = source.value)
}
