/*
 * Keeps a registry of Interstitial objects keyed by random UUID strings, so a caller holding only
 * a string ID can drive each ad. create builds one, calls its create, stores it and returns the
 * new ID. Every other method looks the ID up and forwards the call, doing nothing or returning
 * false when the ID is absent.
 */
package com.drabenex.android.caldedex.unityproxy.interstitial

import android.app.Activity
import com.drabenex.android.caldedex.unityproxy.dto.CustomPropertiesDto
import java.util.UUID

object InterstitialProxy {

    /**
     * Factory that create calls for each new Interstitial, in place of a direct constructor call.
     */
    private var createInterstitial: () -> Interstitial = { Interstitial() }
    private val interstitials: MutableMap<String, Interstitial> = mutableMapOf()

    @JvmStatic
    fun create(activity: Activity, placementId: String, isBottom: Boolean, isHorizontal: Boolean, listener: UnityInterstitialListener): String {
        val instanceId = UUID.randomUUID().toString()
        val interstitial = createInterstitial()
        interstitial.create(placementId, listener)
        interstitials[instanceId] = interstitial
        return instanceId
    }

    @JvmStatic
    fun destroy(instanceId: String) {
        // The entry is removed before destroy runs, so any later call with this ID finds nothing
        // and does nothing.
        interstitials.remove(instanceId)?.destroy()
    }

    @JvmStatic
    fun isAdSpaceCapped(instanceId: String, adSpace: String): Boolean {
        return interstitials[instanceId]?.isAdSpaceCapped(adSpace) ?: false
    }

    @JvmStatic
    fun isReady(instanceId: String): Boolean {
        return interstitials[instanceId]?.isReady() ?: false
    }

    @JvmStatic
    fun load(instanceId: String, customProperties: CustomPropertiesDto?) {
        interstitials[instanceId]?.load(customProperties)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity) {
        interstitials[instanceId]?.show(activity)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity, adSpace: String) {
        interstitials[instanceId]?.show(activity, adSpace)
    }
}
