/*
 * Result of LogMessageDeduplicator.getStatus: a new message, a repeat, or a new message that ends
 * a run of repeats.
 */
package com.drabenex.caldedex.core.utils.logging.loggers

sealed class LogMessageStatus {
    object Unique : LogMessageStatus()

    object Duplicate : LogMessageStatus()

    data class AfterDuplicates(
        val duplicateCount: Int,
        val previousMessage: LogMessageDeduplicator.MessageData
    ) : LogMessageStatus()
}
