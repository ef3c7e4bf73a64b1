package com.weldedor.android.caldedex.core.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.drabenex.caldedex.core.infrastructure.dto.LogEntryDTO")
data class LogEntry(
    val timestamp: Long,
    val level: String,
    val category: String,
    @SerialName("session_id") val sessionId: String,
    @SerialName("user_id") val userId: String?,
    val message: String,
) {
    /**
     * Prints the DTO name, matching the serial name above, so logged and serialized output keep
     * that name.
     */
    override fun toString(): String =
        "LogEntryDTO(timestamp=$timestamp, level=$level, category=$category, sessionId=$sessionId, userId=$userId, message=$message)"
}
