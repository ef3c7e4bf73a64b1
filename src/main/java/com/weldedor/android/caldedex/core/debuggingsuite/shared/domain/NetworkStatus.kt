/*
 * Two outcomes for a network keyed by id: Successful carries the SDK and adapter versions, and
 * MissingAdapter carries an error message with a default.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.shared.domain

sealed interface NetworkStatus {
    val id: String

    data class Successful(
        override val id: String,
        val name: String,
        val sdkVersion: String,
        val adapterVersion: String,
    ) : NetworkStatus

    data class MissingAdapter(
        override val id: String,
        val name: String,
        val error: String = "Adapter Missing",
    ) : NetworkStatus
}
