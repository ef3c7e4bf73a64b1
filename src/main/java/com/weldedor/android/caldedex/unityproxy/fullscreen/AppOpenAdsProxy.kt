/*
 * Exposes app-open ad operations as static methods over CaldeDexAds.appOpen. Listener
 * registration, loading and the four show variants are posted to mainThreadExecutor and return
 * immediately. isReady and isAdSpaceCapped, by contrast, call through synchronously on the
 * caller's thread. Listeners are wrapped in AppOpenAdsBackgroundListener so that their callbacks
 * come back via backgroundThreadExecutor.
 */
package com.weldedor.android.caldedex.unityproxy.fullscreen

import android.app.Activity
import com.drabenex.android.caldedex.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.caldedex.unityproxy.executors.MainThreadExecutor
import com.weldedor.android.caldedex.core.api.CaldeDexAds
import java.util.concurrent.Executor

object AppOpenAdsProxy {
    private var mainThreadExecutor: Executor = MainThreadExecutor
    private var backgroundThreadExecutor: Executor = BackgroundThreadExecutor

    private fun runAsyncOnMainThread(function: () -> Unit) {
        mainThreadExecutor.execute { function() }
    }

    @JvmStatic
    fun addListener(listener: UnityFullScreenListener) {
        runAsyncOnMainThread {
            // Each call builds a fresh wrapper object around the listener, and every wrapper
            // shares backgroundThreadExecutor.
            CaldeDexAds.appOpen.addListener(AppOpenAdsBackgroundListener(listener, backgroundThreadExecutor))
        }
    }

    @JvmStatic
    fun load(placementId: String) {
        runAsyncOnMainThread {
            CaldeDexAds.appOpen.load(placementId)
        }
    }

    @JvmStatic
    fun show(placementId: String, activity: Activity) {
        runAsyncOnMainThread {
            CaldeDexAds.appOpen.show(placementId, activity)
        }
    }

    /**
     * This overload has no placementId, so choosing the placement is left to CaldeDexAds.appOpen.
     */
    @JvmStatic
    fun show(activity: Activity) {
        runAsyncOnMainThread {
            CaldeDexAds.appOpen.show(activity)
        }
    }

    @JvmStatic
    fun showFromAdSpace(placementId: String, activity: Activity, adSpace: String) {
        runAsyncOnMainThread {
            CaldeDexAds.appOpen.show(placementId, activity, adSpace)
        }
    }

    @JvmStatic
    fun showFromAdSpace(activity: Activity, adSpace: String) {
        runAsyncOnMainThread {
            CaldeDexAds.appOpen.show(activity, adSpace)
        }
    }

    @JvmStatic
    fun isReady(placementId: String): Boolean = CaldeDexAds.appOpen.isReady(placementId)

    @JvmStatic
    fun isReady(): Boolean = CaldeDexAds.appOpen.isReady()

    @JvmStatic
    fun isAdSpaceCapped(adSpace: String): Boolean = CaldeDexAds.appOpen.isAdSpaceCapped(adSpace)
}
