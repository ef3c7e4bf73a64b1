/*
 * Single-method suspending callback that turns device info into an untyped result.
 */
package com.weldedor.android.caldedex.core.internal

fun interface Processor {
    suspend fun process(deviceInfo: DeviceInfo): Any?
}
