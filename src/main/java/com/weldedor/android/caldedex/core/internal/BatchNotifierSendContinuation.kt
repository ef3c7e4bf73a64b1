package com.weldedor.android.caldedex.core.internal

import com.google.gson.JsonObject

internal class BatchNotifierSendContinuation(
    private val owner: BatchNotifierRepositoryDefault,
    private val batch: BatchRequest,
) {
    /**
     * Sends one batch and throws on a non-success response, so the failure reaches the caller.
     */
    suspend operator fun invoke() {
        // Without a user context repository, the request carries no user context.
        val userContext = owner.userContextRepository?.getUserContext()?.let { userContext ->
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
        val batchRequest = BatchRequestDto(
            events = batch.events.map { event ->
                val details = when (val eventDetails = event.details) {
                    is EventDetails.Generic -> mapGenericDetails(event.source, eventDetails)
                    is EventDetails.Status -> EventDetailsDto.Status(
                        eventDetails.status.value,
                        eventDetails.message,
                        eventDetails.isPrimary,
                        eventDetails.isSecondary,
                        eventDetails.primaryNames,
                        eventDetails.secondaryNames,
                    )
                    is EventDetails.Properties -> EventDetailsDto.Properties(
                        eventDetails.name,
                        eventDetails.customProperties?.getAll(),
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
                        // Nested details are mapped with the Plugin source, whatever the event's
                        // own source is.
                        val nestedDetails = when (eventDetails) {
                            is EventDetails.Failure.Plugin -> mapGenericDetails(EventSource.Plugin, eventDetails.details)
                        }
                        EventDetailsDto.Failure(
                            sourceValue,
                            eventDetails.name,
                            eventDetails.message,
                            extra,
                            nestedDetails,
                        )
                    }
                }
                // The third header field is the event's age at send time, e.g. createdAt 1000 and
                // sentAt 4500 give 3500.
                AnalyticsEvent(
                    AnalyticsEventHeader(
                        event.name,
                        event.source.value,
                        batch.sentAt - event.createdAt,
                        event.eventId,
                        EventOriginDto.from(event.origin),
                        EventContextDto.from(event.context),
                        ConsentDataDto.from(event.consent),
                        EventNetworkDto.from(event.network.state),
                        EventUserDto.from(event.user),
                    ),
                    details,
                )
            },
            user = mapUserDto(batch.context),
            app = mapAppDto(batch.context),
            device = DeviceFieldDto.listFrom(batch.deviceInfo),
            installDate = InstallFieldDto.listFrom(batch.deviceInfo?.installInfo),
            test = batch.test,
            verbose = batch.verbose,
            userContext = userContext
        )
        val response = owner.api.sendBatch(batchRequest)
        if (response.isSuccessful) {
            // The returned user context replaces the saved one. Null is passed when the body or
            // its user context is absent.
            owner.userContextRepository?.saveUserContext(response.body()?.userContext?.toUserContext())
        } else {
            // The stored user context is left untouched when the request fails.
            throw Exception("Error sending batch. Request failed: code = ${response.code()}")
        }
    }
}
