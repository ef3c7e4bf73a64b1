package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.UserProperties

/**
 * One analytics event waiting in the [EventStore] for its batch: what happened ([name], [source],
 * [details]) and the state at [createdAt]: the user properties ([origin]), the device ([context]),
 * the consent, the lifetime stats ([network]) and the ad repository's session scope ([user]).
 */
internal data class BatchEvent(
    val eventId: String,
    val name: String,
    val source: EventSource,
    val createdAt: Long,
    val origin: UserProperties,
    val context: DeviceInfo,
    val consent: ConsentData,
    val network: GlobalStats,
    val user: SessionScope?,
    val details: EventDetails,
)
