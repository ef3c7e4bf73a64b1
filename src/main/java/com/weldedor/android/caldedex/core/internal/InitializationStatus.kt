package com.weldedor.android.caldedex.core.internal

/** Where the SDK's start stands; the requests tell the backend (x3m-init). */
internal enum class InitializationStatus { NOT_STARTED, IN_PROGRESS, FINISHED, FAILED }

/** The start's status, which the init orchestrator moves on. */
internal class InitializationStatusProvider {
    @Volatile
    var status: InitializationStatus = InitializationStatus.NOT_STARTED

    fun currentStatus(): InitializationStatus = status
}
