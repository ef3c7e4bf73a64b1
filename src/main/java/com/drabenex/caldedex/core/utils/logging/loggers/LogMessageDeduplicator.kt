/*
 * Tracks the last category and message seen so that repeats can be collapsed. getStatus counts
 * consecutive repeats and reports how many there were once a different message arrives.
 * isDuplicate only compares and stores the message, and reset forgets both the message and the
 * count.
 */
package com.drabenex.caldedex.core.utils.logging.loggers

import com.drabenex.caldedex.core.utils.logging.Category

class LogMessageDeduplicator {
    data class MessageData(
        val category: Category,
        val message: String
    )

    private var lastMessage: MessageData? = null

    private var duplicateCount: Int = 0

    fun getStatus(
        category: Category,
        message: String
    ): LogMessageStatus {
        val current = MessageData(category, message)

        // For example, the sequence A, A, A, B gives Unique, Duplicate, Duplicate, then
        // AfterDuplicates(2, A) for B.
        return if (current == lastMessage) {
            duplicateCount++
            LogMessageStatus.Duplicate
        } else {
            val previous = lastMessage
            val previousCount = duplicateCount

            duplicateCount = 0
            lastMessage = current

            // A message after no repeats, or the first one after reset, is Unique.
            if (previousCount > 0 && previous != null) {
                LogMessageStatus.AfterDuplicates(duplicateCount = previousCount, previousMessage = previous)
            } else {
                LogMessageStatus.Unique
            }
        }
    }


    fun isDuplicate(
        category: Category,
        message: String
    ): Boolean {
        val current = MessageData(category, message)
        val isDuplicate = current == lastMessage
        if (!isDuplicate) {
            // Only the stored message changes here; duplicateCount is left untouched.
            lastMessage = current
        }
        return isDuplicate
    }

    fun reset() {
        lastMessage = null
        duplicateCount = 0
    }
}
