/*
 * Reads the cached remote config JSON from preferences and rebuilds a RemoteConfig from it. It
 * returns null when nothing is stored or when parsing fails.
 */
package com.braviria.internal

import org.json.JSONObject

internal class RestoreRemoteConfigJob(private val configStore: ConfigStore) {

    /**
     * Restore [RemoteConfig] from local storage.
     */
    fun restore(): RemoteConfig? {
        val remoteConfigRaw = configStore.preferences.value.getString("remote_config", null)
        // A missing value and an empty string both count as no cache.
        if (remoteConfigRaw.isNullOrEmpty()) {
            Logger.CORE.log { skipMessage() }
            return null
        }
        return try {
            // apiHost and apiUrlPrefix are removed, so the restored config is built without the
            // cached values for those two keys.
            val storedJson = JSONObject(remoteConfigRaw).apply {
                remove("apiHost")
                remove("apiUrlPrefix")
            }
            RemoteConfig(storedJson)
        } catch (e: Exception) {
            Logger.CORE.log(e) { failureMessage() }
            null
        }
    }

    private companion object {
        private fun skipMessage() = "Restore remote config skipped, cause: no cache."
        private fun failureMessage() = "Restore remote config failed, cause: "
    }
}
