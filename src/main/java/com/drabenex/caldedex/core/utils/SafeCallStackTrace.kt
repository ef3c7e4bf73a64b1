package com.drabenex.caldedex.core.utils

/** The log message of a failed safe call with its stack trace. */
class SafeCallStackTrace(private val error: Throwable) : () -> String {
    override fun invoke(): String = "safeCall: ${error.stackTraceToString()}"
}
