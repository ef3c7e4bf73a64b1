/*
 * Represents HTTP failures either as an unexpected error carrying its own message or as a fixed
 * socket timeout.
 */
package com.drabenex.caldedex.core.api.entities

public sealed class HttpError {
    public abstract val message: String

    public data class Unexpected(
        override val message: String,
    ) : HttpError()

    public object SocketTimeout : HttpError() {
        override val message: String = "SocketTimeout"
    }
}
