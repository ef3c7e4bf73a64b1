/*
 * A closed set of adapter states that all expose an id; only Successful carries SDK and adapter
 * versions.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model

internal sealed interface AdapterStatus {

    val id: String

    data class Successful(override val id: String, val sdkVersion: String, val adapterVersion: String) : AdapterStatus
    /**
     * When no error is passed, the text defaults to a fixed message.
     */
    data class MissingAdapter(override val id: String, val error: String = "Adapter Missing") : AdapterStatus
    data class Unknown(override val id: String) : AdapterStatus
}
