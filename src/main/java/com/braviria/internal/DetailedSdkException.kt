/*
 * An SDK error that carries a code, a message and optional free-text details, with no cause.
 */
package com.braviria.internal

internal class DetailedSdkException(code: Int, message: String, val details: String?) : AptErrorBase(code, message, null)
