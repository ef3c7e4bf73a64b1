/*
 * An AptIoException subtype that takes a code, a message and an InvalidRequestException cause.
 */
package com.braviria.internal

internal class HttpError2(
    code: Int,
    message: String,
    cause: InvalidRequestException
) : AptIoException(code, message, cause)
