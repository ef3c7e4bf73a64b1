package com.braviria.internal.identifier

import com.braviria.InternalAPI

/**
 * Aids the process of retrieving some specific Id
 *
 */
@InternalAPI
interface IdProvider {
    /**
     * Gets if the provider is currently available
     */
    val isAvailable: Boolean

    /**
     * Gets the latest recorded value for this provider
     */
    val idLast: String?

    /**
     * Gets if the user has requested their consent to opt out of
     * advertising
     */
    val isLimitAdTracking: Boolean

    /**
     * Requests that the Id provider update the inner value
     */
    suspend fun getOrRequest(): IdInfo?

    /**
     * Describes a response from a [getOrRequest] call
     * @property id Returned id
     * @property isLimitAdTracking If true indicates that the user has
     * elected to opt out of advertising track
     */
    data class IdInfo(val id: String, val isLimitAdTracking: Boolean)
}
