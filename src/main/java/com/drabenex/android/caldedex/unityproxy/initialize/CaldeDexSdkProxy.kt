/*
 * Forwards calls from Unity to the core SDK, converting DTOs to core types and switching threads
 * along the way. Each public entry point posts its work to the main thread, so it returns before
 * the SDK is touched, and the queued calls run in the order they were made. SDK results come back
 * through lambdas that convert them to DTOs and hand them to the Unity callbacks on the single
 * background thread. This keeps those callbacks off the UI thread and in order among themselves.
 */
package com.drabenex.android.caldedex.unityproxy.initialize

import android.app.Activity
import android.content.Context
import com.drabenex.android.caldedex.unityproxy.dto.ConsentInformationDto
import com.drabenex.android.caldedex.unityproxy.dto.InitSettingsDto
import com.drabenex.android.caldedex.unityproxy.dto.UserPropertiesDto
import com.drabenex.android.caldedex.unityproxy.dto.toInitResultDto
import com.drabenex.android.caldedex.unityproxy.dto.toMediationResultDto
import com.drabenex.android.caldedex.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.caldedex.unityproxy.executors.MainThreadExecutor
import com.drabenex.caldedex.core.api.CaldeDexSdk
import com.drabenex.caldedex.core.api.entities.InitResult
import com.drabenex.caldedex.core.api.entities.MediationResult
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import java.util.concurrent.Executor

object CaldeDexSdkProxy {

    private var mainThreadExecutor: Executor = MainThreadExecutor
    private var backgroundThreadExecutor: Executor = BackgroundThreadExecutor

    @JvmStatic
    fun initialize(
        activity: Activity,
        unityVersion: String,
        appKey: String,
        initSettingsDto: InitSettingsDto,
        initCallback: UnityInitCallback,
        mediationCallback: UnityMediationCallback
    ) {
        // The initialization call and every DTO conversion run on the main thread, after
        // initialize has already returned to the caller.
        runOnUiThread {
            CaldeDexSdk.initialize(
                activity,
                appKey,
                initSettingsDto.toInitSettings(),
                initCallback(initCallback, unityVersion),
                mediationCallback(mediationCallback)
            )
        }
    }

    @JvmStatic
    fun openDebuggerSuite(context: Context) {
        runOnUiThread {
            CaldeDexSdk.openDebuggingSuite(context)
        }
    }

    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformationDto) {
        runOnUiThread {
            CaldeDexSdk.setConsentInformation(consentInformation.toConsentInformation())
        }
    }

    @JvmStatic
    fun setUserProperties(userProperties: UserPropertiesDto) {
        runOnUiThread {
            CaldeDexSdk.setUserProperties(userProperties.toUserProperties())
        }
    }

    /**
     * Builds the init callback and captures the Unity version, so the version is logged only once
     * the init result has arrived.
     */
    private fun initCallback(callback: UnityInitCallback, unityVersion: String): (InitResult) -> Unit {
        return { result ->
            runOnBackgroundThread {
                callback.onInitCompleted(result.toInitResultDto())
                // This runs after the Unity callback in the same background task, so the log line
                // always follows the delivered init result.
                logUnityVersion(unityVersion)
            }
        }
    }

    /**
     * Same pattern as the init callback: the mediation result is converted and delivered on the
     * background thread.
     */
    private fun mediationCallback(
        callback: UnityMediationCallback
    ): (MediationResult) -> Unit {
        return { result ->
            runOnBackgroundThread {
                callback.onMediationInitCompleted(result.toMediationResultDto())
            }
        }
    }

    /**
     * Handler.post always queues the work, so the function runs later even when this is called on
     * the main thread, never inline.
     */
    private fun runOnUiThread(function: () -> Unit) {
        mainThreadExecutor.execute { function() }
    }

    private fun runOnBackgroundThread(function: () -> Unit) {
        backgroundThreadExecutor.execute { function() }
    }

    private fun logUnityVersion(unityVersion: String) {
        CaldeDexLogger.info(Category("INIT")) { "Game engine name: Unity | Game engine version: $unityVersion" }
    }
}
