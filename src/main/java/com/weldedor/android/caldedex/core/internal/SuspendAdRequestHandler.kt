package com.weldedor.android.caldedex.core.internal

internal interface SuspendAdRequestHandler {
    /** Sends the settings request and answers the settings it gets back. */
    suspend fun handle(request: InitRequest2): Settings
}
