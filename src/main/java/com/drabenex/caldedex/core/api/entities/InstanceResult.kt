package com.drabenex.caldedex.core.api.entities

import kotlin.time.Duration

/**
 * Each instance ends in exactly one state. Success and Failure are Attempted and carry a latency,
 * while Unused has none because loading never ran.
 */
sealed class InstanceResult {
    abstract val information: InstanceInformation

    /**
     * Loading was attempted on this instance.
     */
    sealed class Attempted : InstanceResult() {
        /**
         * The time it took to fetch or fail to load.
         */
        @Suppress("INAPPLICABLE_JVM_NAME")
        @get:JvmName("getLatencyInMillis")
        abstract val latencyInMillis: Duration
    }

    /**
     * There was a fill, the instance loaded an ad.
     */
    data class Success(
        /**
         * Instance information.
         */
        override val information: InstanceInformation,
        /**
         * The time it took to fetch or fail to load.
         */
        @Suppress("INAPPLICABLE_JVM_NAME")
        @get:JvmName("getLatencyInMillis")
        override val latencyInMillis: Duration,
        /**
         * Sub-network name if it applies, null if not.
         */
        val subNetworkName: String?,
        /**
         * Creative id of the fetched ad, null if not available.
         */
        val creativeId: String?,
        /**
         * Ecpm of the fetched ad.
         */
        val ecpm: Float,
        /**
         * The name of the mediation network.
         */
        val mediation: String,
        /**
         * The name of the ad network.
         */
        val adNetwork: String
    ) : Attempted() {
        /**
         * The name of the network, taken from the instance information.
         */
        @Deprecated("Replaced with mediation property")
        val networkName: String = information.name

        /**
         * Overridden only to print the latency under the label "latency". The fields and their
         * order otherwise match the generated data class form. Despite its name, latencyInMillis
         * is a Duration, so it prints with its own unit, e.g. 1.5s.
         */
        override fun toString(): String {
            return "Success(information=$information, latency=$latencyInMillis, " +
                    "subNetworkName=$subNetworkName, creativeId=$creativeId, " +
                    "ecpm=$ecpm, mediation=$mediation, adNetwork=$adNetwork)"
        }
    }

    /**
     * There was no fill, the instance failed to load.
     */
    data class Failure(
        /**
         * Instance information.
         */
        override val information: InstanceInformation,
        /**
         * The time it took to fetch or fail to load.
         */
        @Suppress("INAPPLICABLE_JVM_NAME")
        @get:JvmName("getLatencyInMillis")
        override val latencyInMillis: Duration,
        /**
         * The instance load error.
         */
        val error: InstanceError
    ) : Attempted() {
        /**
         * Same layout as Success: the latency is printed as "latency=" with its Duration unit
         * rather than under the property name.
         */
        override fun toString(): String {
            return "Failure(information=$information, latency=$latencyInMillis, error=$error)"
        }
    }

    /**
     * Loading was not attempted on this instance.
     */
    data class Unused(
        /**
         * Instance information.
         */
        override val information: InstanceInformation
    ) : InstanceResult()
}
