package com.weldedor.android.caldedex.core.internal

/**
 * Collects the device part of the requests; it suspends, so it can only be called from a coroutine.
 */
internal interface SuspendTask {
    suspend fun collectDeviceInfo(): DeviceInfo
}

/** The device-info builder of the log requests, as the remote logger names it. */
internal typealias DeviceInfoRequestBuilder = SuspendTask
