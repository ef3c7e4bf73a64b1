/*
 * A closed set of HTTP failures, each with a message; SocketTimeout's message is fixed.
 */
package com.drabenex.caldedex.core.domain.core

sealed class HttpError {
    abstract val message: String

    data class Unexpected(override val message: String) : HttpError()
    object SocketTimeout : HttpError() {
        override val message: String = "SocketTimeout"
    }
}
