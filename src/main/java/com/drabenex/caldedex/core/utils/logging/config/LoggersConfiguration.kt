/*
 * Groups remote and local logger settings; a null side means that logger is off, and disabled
 * turns both off.
 */
package com.drabenex.caldedex.core.utils.logging.config

class LoggersConfiguration(
    val remote: RemoteLoggerConfiguration?,
    val local: LocalLoggerConfiguration?,
) {
    companion object {
        /** all loggers are disabled */
        val disabled: LoggersConfiguration by lazy { LoggersConfiguration(null, null) }
    }

    override fun toString(): String {
        return "Remote Logs: $remote | Local Logs: $local"
    }
}
