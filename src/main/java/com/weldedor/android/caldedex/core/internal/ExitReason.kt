/*
 * Turns the platform's ApplicationExitInfo, available from API 30, into the SDK's
 * CaldeDexApplicationExitInfo. The platform's reason and importance codes are mapped onto the
 * SDK's own enums. ExitReasonType groups reasons into sets, and ExitReasonProvider.getExitReason
 * passes the chosen type's set to findLastExit; DEFAULT passes null. Codes with no matching case
 * fall back to UNKNOWN rather than failing.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.ApplicationExitInfo
import android.os.Build
import androidx.annotation.RequiresApi

/** Why the app's process last ended, as the system recorded it (API 30); EMPTY when none matched. */
enum class ExitReason {
    CRASH,
    CRASH_NATIVE,
    ANR,
    LOW_MEMORY,
    EXCESSIVE_RESOURCE_USAGE,
    USER_REQUESTED,
    USER_STOPPED,
    DEPENDENCY_DIED,
    OTHER,
    SIGNALED,
    PERMISSION_CHANGE,
    INITIALIZATION_FAILURE,
    UNKNOWN,
    EMPTY,
}

/** The importance the process had when it ended. */
enum class ExitImportance {
    FOREGROUND,
    FOREGROUND_SERVICE,
    VISIBLE,
    PERCEPTIBLE,
    SERVICE,
    TOP_SLEEPING,
    CANT_SAVE_STATE,
    CACHED,
    GONE,
    UNKNOWN,
}

/** The exit reasons the app status reports, chosen by the exit-tracking toggles; DEFAULT takes any. */
enum class ExitReasonType(val reasons: Set<ExitReason>?) {
    /**
     * ANR, SIGNALED and INITIALIZATION_FAILURE count as crashes here; UNKNOWN and EMPTY belong to
     * no type's set.
     */
    CRASH(
        setOf(
            ExitReason.CRASH, ExitReason.CRASH_NATIVE, ExitReason.ANR, ExitReason.SIGNALED,
            ExitReason.INITIALIZATION_FAILURE,
        ),
    ),
    USER(setOf(ExitReason.USER_REQUESTED, ExitReason.USER_STOPPED)),
    SYSTEM(
        setOf(
            ExitReason.LOW_MEMORY, ExitReason.EXCESSIVE_RESOURCE_USAGE, ExitReason.DEPENDENCY_DIED,
            ExitReason.PERMISSION_CHANGE, ExitReason.OTHER,
        ),
    ),
    DEFAULT(null),
}

/** Gives the app's last recorded exit. */
interface ExitReasonProvider {
    /**
     * A null reasonsToLookFor, as DEFAULT passes, sets no filter on the reason; the result is null
     * when no exit is found.
     */
    fun findLastExit(reasonsToLookFor: Set<ExitReason>?): CaldeDexApplicationExitInfo?

    fun getExitReason(type: ExitReasonType): CaldeDexApplicationExitInfo? = findLastExit(type.reasons)
}

/**
 * Callers must check the API level first, since ApplicationExitInfo exists only from Android R.
 * The trace is read whole from traceInputStream, and the stream is closed afterwards. The trace is
 * null when there is no stream or reading fails.
 */
@RequiresApi(Build.VERSION_CODES.R)
internal fun ApplicationExitInfo.toExitInfo() = CaldeDexApplicationExitInfo(
    reason = when (reason) {
        ApplicationExitInfo.REASON_CRASH -> ExitReason.CRASH
        ApplicationExitInfo.REASON_CRASH_NATIVE -> ExitReason.CRASH_NATIVE
        ApplicationExitInfo.REASON_ANR -> ExitReason.ANR
        ApplicationExitInfo.REASON_LOW_MEMORY -> ExitReason.LOW_MEMORY
        ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> ExitReason.EXCESSIVE_RESOURCE_USAGE
        ApplicationExitInfo.REASON_USER_REQUESTED -> ExitReason.USER_REQUESTED
        ApplicationExitInfo.REASON_USER_STOPPED -> ExitReason.USER_STOPPED
        ApplicationExitInfo.REASON_DEPENDENCY_DIED -> ExitReason.DEPENDENCY_DIED
        // Exits the app made on its own (REASON_EXIT_SELF) are reported as OTHER, together with
        // REASON_OTHER.
        ApplicationExitInfo.REASON_OTHER, ApplicationExitInfo.REASON_EXIT_SELF -> ExitReason.OTHER
        ApplicationExitInfo.REASON_SIGNALED -> ExitReason.SIGNALED
        ApplicationExitInfo.REASON_PERMISSION_CHANGE -> ExitReason.PERMISSION_CHANGE
        ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> ExitReason.INITIALIZATION_FAILURE
        else -> ExitReason.UNKNOWN
    },
    timestamp = timestamp,
    description = description,
    importance = when (importance) {
        // These values are the process importance levels of ActivityManager.RunningAppProcessInfo;
        // any value not listed becomes UNKNOWN.
        100 -> ExitImportance.FOREGROUND
        125 -> ExitImportance.FOREGROUND_SERVICE
        200 -> ExitImportance.VISIBLE
        230 -> ExitImportance.PERCEPTIBLE
        300 -> ExitImportance.SERVICE
        325 -> ExitImportance.TOP_SLEEPING
        350 -> ExitImportance.CANT_SAVE_STATE
        400 -> ExitImportance.CACHED
        1000 -> ExitImportance.GONE
        else -> ExitImportance.UNKNOWN
    },
    status = status,
    trace = runCatching { traceInputStream?.bufferedReader()?.use { it.readText() } }.getOrNull(),
)
