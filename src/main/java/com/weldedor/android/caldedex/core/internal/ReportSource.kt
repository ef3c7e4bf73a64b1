/*
 * A suspending source that registers test-device settings or fetches a default, both returning
 * untyped results.
 */
package com.weldedor.android.caldedex.core.internal

interface ReportSource {

    suspend fun register(testDeviceSettings: TestDeviceSettings): Any?
    suspend fun fetchDefault(): Any?
}
