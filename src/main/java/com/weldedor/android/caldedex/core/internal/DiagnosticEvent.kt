/*
 * Gson-serializable diagnostic record whose private fields map to snake_case JSON keys; the
 * companion builds one by copying the fields of an AdRequest2.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal class DiagnosticEvent(
    @SerializedName("event_timestamp")
    private val eventTimestamp: Long,
    @SerializedName("type") private val type: String,
    @SerializedName("component")
    private val component: String?,
    @SerializedName("thread_count")
    private val threadCount: Int?,
    @SerializedName("message") private val message: String?,
    @SerializedName("stacktrace")
    private val stacktrace: List<String>,
    @SerializedName("toggles") private val toggles: Set<String>,
) {
    /**
     * fromAdRequest splits the stack trace into one string per line, and a null stacktrace becomes
     * an empty list.
     */
    companion object {
        /** The error details of a report. */
        fun fromAdRequest(request: AdRequest2) = DiagnosticEvent(
            eventTimestamp = request.timestamp,
            type = request.type,
            component = request.component,
            threadCount = request.threadsCount,
            message = request.message,
            stacktrace = request.stacktrace?.lines().orEmpty(),
            toggles = request.toggles,
        )
    }
}
