package com.weldedor.android.caldedex.core.internal

import android.app.Application
import kotlinx.coroutines.flow.StateFlow

/** The device's connection as the system reports it. */
internal interface ConnectivityProvider {
    val connectedFlow: StateFlow<Boolean>

    fun isOnline(): Boolean

    fun initialize(application: Application)
}
