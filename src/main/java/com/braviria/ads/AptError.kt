package com.braviria.ads

/** An error that the SDK reports to the app: its code, domain and message. */
interface AptError {
    val code: Int
    val domain: String
    val message: String?
}

/** The SDK's errors as exceptions, by their code; the domain and message are the subclass's. */
abstract class AptErrorInternal(override val code: Int) : Exception(), AptError {
    abstract override val domain: String
}
