package com.weldedor.android.caldedex.core.internal

import android.app.Application
import kotlin.time.Duration
import kotlinx.coroutines.flow.StateFlow

/**
 * Whether the device is online, for the network-aware features (init gating, load retries). Its
 * callers name some members differently; those names lead to the same members.
 */
internal interface AppVisibilityProvider {
    fun isConnected(): Boolean

    fun observeConnected(): StateFlow<Boolean>

    /** Starts following the connection. */
    fun initialize(application: Application)

    /** True once online; false when the timeout ran out first. */
    suspend fun awaitConnected(timeout: Duration?): Boolean

    fun observe(application: Application) = initialize(application)

    suspend fun await(timeout: Duration?): Boolean = awaitConnected(timeout)
}
