package com.braviria.internal

import android.content.SharedPreferences
import com.braviria.BraviriaConfig
import org.json.JSONObject

/**
 * The SDK's settings as it runs: the app's [BraviriaConfig], the ad server's host and prefix (those of the remote
 * config once the server sent it), the timeouts, and the remote config.
 */
class AppConfig(private val config: BraviriaConfig) {
    @Volatile
    var remoteConfig: RemoteConfig? = null

    val namespace: String
        get() = remoteConfig?.apiHost ?: config.apiHost ?: DEFAULT_HOST
    val urlPrefix: String
        get() = remoteConfig?.apiUrlPrefix ?: config.apiUrlPrefix ?: ""
    val debug: Boolean
        get() = config.debugEnabled == true
    val eventsTemplateReadyTimeout = 10_000L
    val prefetchTimeout = 60_000L
    val sessionTimeout = 30 * 60_000L

    private companion object {
        const val DEFAULT_HOST = "https://api.braviria.example"
    }
}

/** The settings the ad server sends; each missing key reads as null and its default applies. */
class RemoteConfig(val json: JSONObject) {
    val apiHost = json.optString("apiHost").ifEmpty { null }
    val apiUrlPrefix: String? = if (json.has("apiUrlPrefix")) json.optString("apiUrlPrefix") else null
    val downloadMaxRetries = int("downloadMaxRetries")
    val downloadTimeout = long("downloadTimeout")
    val urlTimeout = long("urlTimeout")
    val debugRemote = bool("debugRemote")
    val eventsBackgroundUrlErrorsEnabled = bool("eventsBackgroundUrlErrorsEnabled")
    val eventsErrorServerCallEnabled = bool("eventsErrorServerCallEnabled")
    val eventsIsViewEnabled = bool("eventsIsViewEnabled")
    val eventsMaxRetries = int("eventsMaxRetries")
    val eventsRetryTimeout = long("eventsRetryTimeout")
    val eventsTimeout = long("eventsTimeout")
    val prefetchFileRequestRetries = int("prefetchFileRequestRetries")
    val prefetchFileRequestTimeout = long("prefetchFileRequestTimeout")
    val prefetchConcurrency = int("prefetchConcurrency")
    val prefetchTimeoutMs = long("prefetchTimeoutMs")

    private fun int(key: String) = if (json.has(key)) json.optInt(key) else null
    private fun long(key: String) = if (json.has(key)) json.optLong(key) else null
    private fun bool(key: String) = if (json.has(key)) json.optBoolean(key) else null
}

/**
 * The SDK's own preferences: the remote config, the session, the last client time and the app instance id.
 * Its callers also name it ConfigStore and ClientPreferences.
 */
class Storage(val preferences: Lazy<SharedPreferences>) {
    val sharedPreferences: Lazy<SharedPreferences>
        get() = preferences

    fun saveRemoteConfig(config: RemoteConfig) =
        preferences.value.edit().putString("remote_config", config.json.toString()).apply()
}

typealias ConfigStore = Storage
typealias ClientPreferences = Storage
