package com.weldedor.android.caldedex.core.internal

internal interface SuspendAdRequestHandler {
    /**
     * The result is Any?, so callers must check its type and handle null.
     */
    suspend fun handle(request: AdRequest): Any?
}
