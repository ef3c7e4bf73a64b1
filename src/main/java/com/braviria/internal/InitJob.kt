package com.braviria.internal

import kotlinx.coroutines.launch

/** The app key is a non-empty word of letters, digits, '-' and '_'; any other is refused. */
object AppKeyValidator {
    private val format = Regex("[A-Za-z0-9_-]+")

    fun validate(appKey: String) {
        if (appKey.isBlank()) throw MessageException("App key is empty.")
        if (!format.matches(appKey)) throw MessageException("App key is invalid: $appKey")
    }
}

/**
 * The start's first job: the remote config and the session kept from the last run, the device ids, then the ad
 * server's init answer, whose config is kept for the next start.
 */
internal class InitJob(private val sdk: BraviriaSdk) {
    suspend fun run() {
        val component = sdk.getDi()
        component.appConfig.remoteConfig = RestoreRemoteConfigJob(sdk.storage).restore()
        sdk.sessionManager.restore()
        IdType.entries.forEach { sdk.identifiers.getOrRequestId(it) }
        try {
            val answer = component.requestExecutor.sendRequest(actionMessage("init")).bodyAsJson()
            answer.optJSONObject("config")?.let {
                val config = RemoteConfig(it)
                component.appConfig.remoteConfig = config
                sdk.storage.saveRemoteConfig(config)
            }
            Logger.CORE.info { "Init finished, session ${sdk.sessionManager.session.id}" }
        } catch (e: Exception) {
            Logger.CORE.error(e) { "Init request failed" }
        }
    }
}

/** The start's second job: the start event, the ad cache's start and prefetch, the store country, and the log lines the remote config asks for. */
internal class PostInitJob(private val sdk: BraviriaSdk) {
    suspend fun run() {
        sdk.sessionManager.save()
        sdk.eventTracker.track("init")
        sdk.repository.launch { PrefetchResourcesJob(sdk.repository).run() }
        try {
            sdk.getDi().deviceInfo.googleStore.country = BillingClientWrapper.storeCountry(sdk.appContext)
        } catch (e: Exception) {
            Logger.CORE.log(e) { "Couldn't read the store country" }
        }
        if (sdk.getDi().appConfig.remoteConfig?.debugRemote == true) {
            sdk.remoteLogger.flush(sdk.getDi().requestExecutor)
        }
    }
}
