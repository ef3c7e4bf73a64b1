/*
 * Static entry points that forward to CaldeDexAds.rewarded; @JvmStatic lets Java callers use them
 * without referencing the object instance. Registering listeners, loading and showing are posted
 * to the main-thread executor and return at once. Readiness and capping queries run synchronously
 * on the caller's thread. Each added listener is wrapped so its callbacks come back through the
 * background executor.
 */
package com.weldedor.android.caldedex.unityproxy.fullscreen

import android.app.Activity
import com.drabenex.android.caldedex.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.caldedex.unityproxy.executors.MainThreadExecutor
import com.weldedor.android.caldedex.core.api.CaldeDexAds
import java.util.concurrent.Executor

object RewardedAdsProxy {
    private var backgroundThreadExecutor: Executor = BackgroundThreadExecutor
    private var mainThreadExecutor: Executor = MainThreadExecutor

    /**
     * Fire-and-forget: the caller gets no result back, so outcomes reach it only through listener
     * callbacks.
     */
    private inline fun runAsyncOnMainThread(crossinline function: () -> Unit) {
        mainThreadExecutor.execute {
            function()
        }
    }

    @JvmStatic
    fun addListener(listener: UnityRewardedAdsListener) {
        runAsyncOnMainThread { CaldeDexAds.rewarded.addListener(RewardedAdsBackgroundListener(listener, backgroundThreadExecutor)) }
    }

    @JvmStatic
    fun isAdSpaceCapped(adSpace: String): Boolean = CaldeDexAds.rewarded.isAdSpaceCapped(adSpace)

    @JvmStatic
    fun isReady(placementId: String): Boolean = CaldeDexAds.rewarded.isReady(placementId)

    @JvmStatic
    fun load(placementId: String) {
        runAsyncOnMainThread { CaldeDexAds.rewarded.load(placementId) }
    }

    @JvmStatic
    fun show(placementId: String, activity: Activity) {
        runAsyncOnMainThread{ CaldeDexAds.rewarded.show(placementId, activity) }
    }

    @JvmStatic
    fun showFromAdSpace(placementId: String, activity: Activity, adSpace: String) {
        runAsyncOnMainThread { CaldeDexAds.rewarded.show(placementId, activity, adSpace) }
    }

    @JvmStatic
    fun isReady(): Boolean = CaldeDexAds.rewarded.isReady()

    @JvmStatic
    fun show(activity: Activity) {
        runAsyncOnMainThread { CaldeDexAds.rewarded.show(activity) }
    }

    @JvmStatic
    fun showFromAdSpace(activity: Activity, adSpace: String) {
        runAsyncOnMainThread {
            CaldeDexAds.rewarded.show(activity, adSpace)
        }
    }
}
