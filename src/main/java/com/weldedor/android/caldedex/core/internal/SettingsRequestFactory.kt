package com.weldedor.android.caldedex.core.internal

/** Builds the body of the settings request. */
internal fun interface SettingsRequestFactory {
    suspend fun createRequest(): InitRequest2
}
