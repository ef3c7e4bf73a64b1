/*
 * Reports the app as always connected: the private state flow starts at true and nothing here
 * changes it, initialize does nothing, and awaitConnected returns true immediately.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Application
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.time.Duration

internal object InitializationGate : AppVisibilityProvider {
    private val enabledState = MutableStateFlow(true)

    override fun observeConnected(): StateFlow<Boolean> = enabledState

    override fun isConnected(): Boolean = true

    override fun initialize(application: Application) = Unit

    override suspend fun awaitConnected(timeout: Duration?) = true
}
