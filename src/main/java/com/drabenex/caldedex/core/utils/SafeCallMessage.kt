package com.drabenex.caldedex.core.utils

/** The log message of a failed safe call: the failure's class and message. */
class SafeCallMessage(private val error: Throwable) : () -> String {
    override fun invoke(): String = "safeCall: ${error::class.java.simpleName} - ${error.message}"
}
