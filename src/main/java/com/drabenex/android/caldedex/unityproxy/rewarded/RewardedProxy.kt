/*
 * Maps random UUID strings to Rewarded instances so callers can address each ad by a string
 * handle. create makes the instance, starts its asynchronous create, registers it and returns the
 * handle. The remaining methods forward to the registered instance; an unknown or already
 * destroyed handle makes them do nothing or return false.
 */
package com.drabenex.android.caldedex.unityproxy.rewarded

import android.app.Activity
import com.drabenex.android.caldedex.unityproxy.dto.CustomPropertiesDto
import java.util.UUID

object RewardedProxy {

    /**
     * Every Rewarded that create registers comes from this factory.
     */
    private var createRewarded: () -> Rewarded = { Rewarded() }
    private val rewardeds: MutableMap<String, Rewarded> = mutableMapOf()

    @JvmStatic
    fun create(activity: Activity, placementId: String, tagForChildDirectedTreatment: Boolean, tagForUnderAgeOfConsent: Boolean, listener: UnityRewardedListener): String {
        val instanceId = UUID.randomUUID().toString()
        val rewarded = createRewarded()
        rewarded.create(placementId, listener)
        rewardeds[instanceId] = rewarded
        return instanceId
    }

    @JvmStatic
    fun destroy(instanceId: String) {
        // Removing the entry before destroy means the handle stops resolving at once, even though
        // destroy itself only posts work.
        rewardeds.remove(instanceId)?.destroy()
    }

    @JvmStatic
    fun isAdSpaceCapped(instanceId: String, adSpace: String): Boolean {
        return rewardeds[instanceId]?.isAdSpaceCapped(adSpace) ?: false
    }

    @JvmStatic
    fun isReady(instanceId: String): Boolean {
        return rewardeds[instanceId]?.isReady() ?: false
    }

    @JvmStatic
    fun load(instanceId: String, customProperties: CustomPropertiesDto?) {
        rewardeds[instanceId]?.load(customProperties)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity) {
        rewardeds[instanceId]?.show(activity)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity, adSpace: String) {
        rewardeds[instanceId]?.show(activity, adSpace)
    }
}
