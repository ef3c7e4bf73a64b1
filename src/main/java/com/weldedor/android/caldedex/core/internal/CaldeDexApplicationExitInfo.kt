/*
 * Describes why the app process last ended and turns that into a flat, lowercase key made of a
 * category, a subtype and the importance.
 */
package com.weldedor.android.caldedex.core.internal

data class CaldeDexApplicationExitInfo(
    val reason: ExitReason,
    val timestamp: Long,
    val description: String?,
    val importance: ExitImportance,
    val status: Int,
    val trace: String?,
) {
    /**
     * Example: ANR with an importance named FOREGROUND maps to the pair (anr, system) and becomes
     * anr_system_foreground. Because this when is an expression over an enum with no else branch,
     * a new ExitReason value will not compile until it is mapped here.
     */
    fun reasonKey(): String {
        return when (reason) {
            ExitReason.CRASH -> "crash" to "jvm"
            ExitReason.CRASH_NATIVE -> "crash" to "native"
            ExitReason.ANR -> "anr" to "system"
            ExitReason.LOW_MEMORY -> "crash" to "low_memory"
            ExitReason.EXCESSIVE_RESOURCE_USAGE -> "crash" to "excessive_resource"
            ExitReason.USER_REQUESTED -> "exit" to "user_requested"
            ExitReason.USER_STOPPED -> "exit" to "user_stopped"
            ExitReason.DEPENDENCY_DIED -> "crash" to "dependency_died"
            ExitReason.OTHER -> "exit" to "other"
            ExitReason.SIGNALED -> "crash" to "signaled"
            ExitReason.PERMISSION_CHANGE -> "exit" to "permission_change"
            ExitReason.INITIALIZATION_FAILURE -> "crash" to "initialization_failure"
            ExitReason.UNKNOWN -> "exit" to "unknown"
            ExitReason.EMPTY -> "exit" to "empty"
        }.let { (name, subType) ->
            "${name}_${subType}_${importance.name}".lowercase()
        }
    }
}
