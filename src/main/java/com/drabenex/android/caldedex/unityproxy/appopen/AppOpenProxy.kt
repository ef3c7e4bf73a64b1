package com.drabenex.android.caldedex.unityproxy.appopen

import android.app.Activity
import com.drabenex.android.caldedex.unityproxy.dto.CustomPropertiesDto
import java.util.UUID

/**
 * As Unity contract, it offers a kind of instances contract where create returns any
 * created instance as an id index to access later. So the instance is stored
 * as a map entry ... The behaviour of each function is resolved on the Ad contract
 */
object AppOpenProxy {

    /**
     * Instances stay here until destroy removes them; no other path drops an entry, so each create
     * needs a matching destroy to free its AppOpen. This is a plain map with no locking.
     */
    private val appOpens = mutableMapOf<String, AppOpen>()
    /**
     * Private var read by create; whatever it is set to decides what each create builds. By
     * default it builds a new AppOpen every call.
     */
    private var createAppOpen: () -> AppOpen = { AppOpen() }

    /**
     * It creates an AppOpen given the param as a regular CaldeDex ad creation
     * A unique id is generated as return to associate later if needed.
     */
    @JvmStatic
    fun create(
        activity: Activity,
        placementId: String,
        logLevel: Boolean,
        testMode: Boolean,
        listener: UnityAppOpenListener
    ): String {
        val id = UUID.randomUUID().toString()
        val appOpen = createAppOpen()
        appOpen.create(placementId, listener)
        appOpens[id] = appOpen
        return id
    }

    /**
     * It destroys a created appOpen given the instance id
     */
    @JvmStatic
    fun destroy(instanceId: String) {
        // The entry is removed before destroy runs, so a second destroy with the same id finds
        // nothing and does nothing.
        appOpens.remove(instanceId)?.destroy()
    }

    /**
     * It asks whether the ad space is capped for the given instance id
     */
    @JvmStatic
    fun isAdSpaceCapped(instanceId: String, adSpace: String): Boolean {
        // An unknown or already destroyed id answers false instead of throwing.
        return appOpens[instanceId]?.isAdSpaceCapped(adSpace) ?: false
    }

    /**
     * It asks for availability for the appOpen for the given instance id
     */
    @JvmStatic
    fun isReady(instanceId: String): Boolean {
        // An unknown or already destroyed id reports not ready.
        return appOpens[instanceId]?.isReady() ?: false
    }

    /**
     * It asks to load an appOpen creative for the given instance id
     */
    @JvmStatic
    fun load(instanceId: String, customProperties: CustomPropertiesDto?) {
        // Calls with an unknown id are silently ignored, as are show calls below.
        appOpens[instanceId]?.load(customProperties)
    }

    /**
     * It asks to show a loaded creative for the given instance id
     */
    @JvmStatic
    fun show(instanceId: String, activity: Activity) {
        appOpens[instanceId]?.show(activity)
    }

    /**
     * It asks to show a loaded creative for the given instance id
     */
    @JvmStatic
    fun show(instanceId: String, activity: Activity, adSpace: String) {
        appOpens[instanceId]?.show(activity, adSpace)
    }
}
