/*
 * Routes interstitial operations from static callers to CaldeDexAds.interstitial. The actions that
 * change state (addListener, load and each show overload) are queued on mainThreadExecutor, so
 * they run later and give no result back. Readiness and capping queries are answered directly on
 * the calling thread. Callbacks reach the supplied listener through an
 * InterstitialAdsBackgroundListener bound to backgroundThreadExecutor.
 */
package com.weldedor.android.caldedex.unityproxy.fullscreen

import android.app.Activity
import com.drabenex.android.caldedex.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.caldedex.unityproxy.executors.MainThreadExecutor
import com.weldedor.android.caldedex.core.api.CaldeDexAds
import java.util.concurrent.Executor

/**
 * Proxy to invoke actions of [Interstitials].
 */
object InterstitialAdsProxy {
    private var mainThreadExecutor: Executor = MainThreadExecutor
    private var backgroundThreadExecutor: Executor = BackgroundThreadExecutor

    private fun runAsyncOnMainThread(function: () -> Unit) {
        mainThreadExecutor.execute { function() }
    }

    @JvmStatic
    fun addListener(listener: UnityFullScreenListener) {
        runAsyncOnMainThread {
            // A new wrapper is built on each call, and all wrappers share this object's single
            // backgroundThreadExecutor.
            CaldeDexAds.interstitial.addListener(InterstitialAdsBackgroundListener(listener, backgroundThreadExecutor))
        }
    }

    @JvmStatic
    fun load(placementId: String) {
        runAsyncOnMainThread {
            CaldeDexAds.interstitial.load(placementId)
        }
    }

    @JvmStatic
    fun show(placementId: String, activity: Activity) {
        runAsyncOnMainThread {
            CaldeDexAds.interstitial.show(placementId, activity)
        }
    }

    @JvmStatic
    fun show(activity: Activity) {
        runAsyncOnMainThread {
            CaldeDexAds.interstitial.show(activity)
        }
    }

    @JvmStatic
    fun showFromAdSpace(placementId: String, activity: Activity, adSpace: String) {
        runAsyncOnMainThread {
            // showFromAdSpace maps onto the three-argument show overload, and the proxy passes
            // adSpace through unchanged.
            CaldeDexAds.interstitial.show(placementId, activity, adSpace)
        }
    }

    @JvmStatic
    fun showFromAdSpace(activity: Activity, adSpace: String) {
        runAsyncOnMainThread {
            CaldeDexAds.interstitial.show(activity, adSpace)
        }
    }

    @JvmStatic
    fun isReady(placementId: String): Boolean = CaldeDexAds.interstitial.isReady(placementId)

    @JvmStatic
    fun isReady(): Boolean = CaldeDexAds.interstitial.isReady()

    @JvmStatic
    fun isAdSpaceCapped(adSpace: String): Boolean = CaldeDexAds.interstitial.isAdSpaceCapped(adSpace)
}
