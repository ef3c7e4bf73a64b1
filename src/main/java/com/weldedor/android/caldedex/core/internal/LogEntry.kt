/*
 * Holds one log record as an immutable value; Gson writes sessionId and userId under snake_case
 * keys, and userId may be null.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName as SerialName

data class LogEntry(
    val timestamp: Long,
    val level: String,
    val category: String,
    @SerialName("session_id") val sessionId: String,
    @SerialName("user_id") val userId: String?,
    val message: String,
) {
    /**
     * Prints the DTO name, so logged output keeps that name.
     */
    override fun toString(): String =
        "LogEntryDTO(timestamp=$timestamp, level=$level, category=$category, sessionId=$sessionId, userId=$userId, message=$message)"
}
