/*
 * Models the outcome of one ad instance: unused, or timed as a success or a failure. Every case
 * carries the instance information, and a success can also produce its reporting network name.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.InstanceError
import kotlin.time.Duration

sealed class AdResult {
    abstract val information: InternalInstanceInformation

    data class Unused(override val information: InternalInstanceInformation) : AdResult()

    sealed class Timed : AdResult() {
        abstract val latency: Duration
    }

    data class Success(
        override val information: InternalInstanceInformation,
        override val latency: Duration,
        val subNetwork: String?,
        val creativeId: String?,
        val ecpm: Float,
        val mapping: MediationNetworkMapping,
    ) : Timed() {
        fun getMappedSubNetwork(): String {
            val networkName = if (information.reportSubNetwork) {
                subNetwork ?: information.name
            } else {
                information.name
            }
            // Uses subNetwork only when reportSubNetwork is set and subNetwork is not null,
            // otherwise the instance name. The chosen name is then swapped for its entry in
            // mapping.networks, or returned unchanged if it has none.
            return mapping.networks[networkName] ?: networkName
        }
    }

    data class Failure(
        override val information: InternalInstanceInformation,
        override val latency: Duration,
        val error: InstanceError,
        val responseLatency: Duration?,
    ) : Timed()
}
