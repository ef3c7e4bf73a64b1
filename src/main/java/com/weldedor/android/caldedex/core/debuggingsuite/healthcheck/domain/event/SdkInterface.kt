package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event

/** Which of the SDK's public interfaces a health-check event came through. */
enum class SdkInterface {
    Simplified,
}
