package com.weldedor.android.caldedex.core.internal

/** Sends the settings request to the backend's caldedex/settings. */
internal class SettingsApiRequestHandler(private val settingsApi: SettingsApi) : SuspendAdRequestHandler {
    override suspend fun handle(request: InitRequest2): Settings = settingsApi.fetchSettings(request).toSettings()
}
