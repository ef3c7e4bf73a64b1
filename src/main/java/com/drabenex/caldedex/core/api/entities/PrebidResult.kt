package com.drabenex.caldedex.core.api.entities

import kotlin.time.Duration

/**
 * Represents the results of a prebidding request for a given bid.
 */
sealed class PrebidResult {

    abstract val bidderName: String
    abstract val bidId: String
    /**
     * Typed as Duration, so the value carries its own unit. Both toString overrides print it under
     * the key latency.
     */
    abstract val latencyInMillis: Duration
    abstract val extras: Map<String, Any>

    /**
     * Represents a successful prebidding result from a bidder.
     *
     * @property bidEcpm The ECPM (Effective Cost Per Mille) of the bid. Can be null if not available.
     */
    data class SuccessResult(
        override val bidderName: String,
        override val bidId: String,
        override val latencyInMillis: Duration,
        override val extras: Map<String, Any>,
        val bidEcpm: Float?
    ) : PrebidResult() {

        // Keeps the data-class format but labels latencyInMillis as latency. equals and hashCode
        // are still generated from all five properties.
        override fun toString(): String =
            "SuccessResult(bidderName=$bidderName, bidId=$bidId, latency=$latencyInMillis, extras=$extras, bidEcpm=$bidEcpm)"
    }

    /**
     * Represents a failed prebidding result from a bidder.
     *
     * @property error The error that occurred.
     */
    data class FailureResult(
        override val bidderName: String,
        override val bidId: String,
        override val latencyInMillis: Duration,
        override val extras: Map<String, Any>,
        val error: InstanceError
    ) : PrebidResult() {

        override fun toString(): String =
            "FailureResult(bidderName=$bidderName, bidId=$bidId, latency=$latencyInMillis, extras=$extras, error=$error)"
    }
}
