package com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model

/**
 * Where the SDK's start stands, as the debugging suite shows it: the Sdk* values tell the SDK's
 * own init, the others the networks' one.
 */
enum class InitializationStatus {
    SdkNotInitialized,
    SdkFailed,
    SdkSucceeded,
    Initializing,
    Succeeded,
    Failed,
}
