/*
 * Bridges calls from a Unity game to the CaldeDexAds SDK and moves each call onto a chosen thread.
 * Start, setter and debugger calls are posted to the main-thread executor and return at once.
 * Getters block the caller until the read has run on the main dispatcher and been wrapped in a
 * DTO. The init result comes back on the background executor, where the Unity callback runs before
 * the engine version is logged. isInitialized is the only call that runs directly on the caller's
 * thread.
 */
package com.weldedor.android.caldedex.unityproxy

import android.app.Activity
import android.content.Context
import com.drabenex.android.caldedex.unityproxy.dto.ConsentInformationDto
import com.drabenex.android.caldedex.unityproxy.dto.InitSettingsDto
import com.drabenex.android.caldedex.unityproxy.dto.UserPropertiesDto
import com.drabenex.android.caldedex.unityproxy.dto.toInitResultDto
import com.drabenex.android.caldedex.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.caldedex.unityproxy.executors.MainThreadExecutor
import com.drabenex.android.caldedex.unityproxy.initialize.UnityInitCallback
import com.drabenex.caldedex.core.api.entities.InitResult
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.api.CaldeDexAds
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

object CaldeDexAdsProxy {

    /**
     * Used only by runBlockingMainThread, so getter reads run on the Android main thread while the
     * calling thread waits.
     */
    private val mainContext: CoroutineContext = Dispatchers.Main
    private var mainThreadExecutor: Executor = MainThreadExecutor
    private var backgroundThreadExecutor: Executor = BackgroundThreadExecutor

    @JvmStatic
    fun startWith(
        activity: Activity,
        unityVersion: String,
        appKey: String,
        initSettingsDto: InitSettingsDto,
        initCallback: UnityInitCallback
    ) = runOnUiThread {
        CaldeDexAds.startWith(
            activity,
            appKey,
            initSettingsDto.toInitSettings(),
            CaldeDexAdsProxy.initCallback(initCallback, unityVersion)
        )
    }

    /**
     * Adapts the Unity callback to the lambda the core SDK expects. The result is converted to a
     * DTO and handed to the background executor rather than handled on the thread that delivered
     * it. The version is logged only after onInitCompleted returns.
     */
    private fun initCallback(callback: UnityInitCallback, unityVersion: String): (InitResult) -> Unit {
        return { initResult ->
            runOnBackgroundThread {
                callback.onInitCompleted(initResult.toInitResultDto())
                logUnityVersion(unityVersion)
            }
        }
    }

    @JvmStatic
    fun setUserProperties(userProperties: UserPropertiesDto) = runOnUiThread {
        CaldeDexAds.setUserProperties(userProperties.toUserProperties())
    }

    @JvmStatic
    fun getUserProperties(): UserPropertiesDto = runBlockingMainThread {
        UserPropertiesDto.from(CaldeDexAds.userProperties)
    }

    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformationDto) = runOnUiThread {
        CaldeDexAds.setConsentInformation(consentInformation.toConsentInformation())
    }

    @JvmStatic
    fun getConsentInformation(): ConsentInformationDto = runBlockingMainThread {
        ConsentInformationDto.from(CaldeDexAds.consentInformation)
    }

    @JvmStatic
    fun isInitialized(): Boolean = CaldeDexAds.isInitialized()

    @JvmStatic
    fun openDebuggerSuite(context: Context) = runOnUiThread {
        CaldeDexAds.openDebuggingSuite(context)
    }

    private fun <T> runBlockingMainThread(block: () -> T): T = runBlocking(mainContext) { block() }

    /**
     * Returns before the block runs, so the setters built on it give Unity no result and no
     * completion signal.
     */
    private fun runOnUiThread(block: () -> Unit) {
        mainThreadExecutor.execute {
            block()
        }
    }

    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute {
            block()
        }
    }

    private fun logUnityVersion(unityVersion: String) {
        CaldeDexLogger.info(tag = Category("INIT")) { "Game engine name: Unity | Game engine version: $unityVersion" }
    }
}
