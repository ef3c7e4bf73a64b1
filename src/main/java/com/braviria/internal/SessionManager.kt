package com.braviria.internal

import org.json.JSONObject

/** The latest ad shown, as the templates read it. */
data class LastAdInfo(
    val timestamp: Long,
    val networkName: String?,
    val customSdkNetworkName: String?,
    val precision: String?,
    val price: Double?,
)

/**
 * Keeps the session: the one stored goes on after a restart unless the app was away longer than the session
 * timeout; the last client time is written as the app runs.
 */
internal class SessionManager(private val storage: Storage, private val config: AppConfig) {
    @Volatile
    var session = Session()
        private set
    @Volatile
    var lastAdShow: LastAdInfo? = null
    val sessionInfo: LastAdInfo
        get() = lastAdShow ?: LastAdInfo(0, null, null, null, null)

    fun restore() {
        val prefs = storage.preferences.value
        val stored = prefs.getString("session", null)
        val lastClient = ReadLastClientTimestamp(storage).read()
        session = try {
            if (stored != null && System.currentTimeMillis() - lastClient < config.sessionTimeout) {
                Session(JSONObject(stored))
            } else {
                Session()
            }
        } catch (e: Exception) {
            Logger.CORE.log(e) { "Couldn't restore session" }
            Session()
        }
        save()
    }

    /** Keeps the session and the time the app was last seen. */
    fun save() {
        storage.preferences.value.edit()
            .putString("session", session.toJson().toString())
            .putLong("tsLastClient", System.currentTimeMillis())
            .apply()
    }
}
