package com.drabenex.android.caldedex.unityproxy.banner

import android.app.Activity
import com.drabenex.android.caldedex.unityproxy.dto.CustomPropertiesDto
import java.util.UUID

/**
 * As Unity contract, it offers a kind of instances contract where create returns any
 * created instance as an id index to access later. So the instance is stored
 * as a map entry ... The behaviour of each function is resolved on the Ad contract
 */
object BannerProxy {

    /**
     * Instances stay here until destroy removes them; no other path drops an entry, so each create
     * needs a matching destroy. This is a plain map with no locking.
     */
    private val banners = mutableMapOf<String, Banner>()
    /**
     * Private var read by both create overloads; by default it builds a new Banner every call.
     */
    private var createBanner: () -> Banner = { Banner() }

    /**
     * It creates a banner with the given size and dimensions as a regular
     * CaldeDex ad creation.
     * A unique id is generated as return to associate later if needed.
     */
    @JvmStatic
    fun create(
        activity: Activity,
        placementId: String,
        adSize: Int,
        customWidth: Int,
        customHeight: Int,
        horizontalBiasRatio: Boolean,
        verticalBiasRatio: Boolean,
        listener: UnityBannerListener
    ): String {
        // The banner is created before the id is generated, so if banner.create throws, nothing is
        // stored and no id is returned.
        val banner = createBanner()
        banner.create(activity, placementId, adSize, customWidth, customHeight, listener)
        val id = UUID.randomUUID().toString()
        banners[id] = banner
        return id
    }

    /**
     * It creates a banner given screen position as a regular CaldeDex ad creation
     * A unique id is generated as return to associate later if needed.
     */
    @JvmStatic
    fun create(
        activity: Activity,
        placementId: String,
        adSize: Int,
        position: Int,
        horizontalBiasRatio: Boolean,
        verticalBiasRatio: Boolean,
        listener: UnityBannerListener
    ): String {
        // Same order as the size-based create: build, then register under a fresh UUID.
        val banner = createBanner()
        banner.create(activity, placementId, adSize, position, listener)
        val id = UUID.randomUUID().toString()
        banners[id] = banner
        return id
    }

    /**
     * It destroys a created banner given the instance id
     */
    @JvmStatic
    fun destroy(instanceId: String) {
        // The entry is removed before destroy runs, so destroying the same id twice does nothing
        // the second time.
        banners.remove(instanceId)?.destroy()
    }

    /**
     * It hide the banner at the given instance id
     */
    @JvmStatic
    fun hide(instanceId: String) {
        // An unknown or destroyed id is ignored here and in every other lookup below.
        banners[instanceId]?.hide()
    }

    /**
     * It asks for availability for the banner for the given instance id
     */
    @JvmStatic
    fun isReady(instanceId: String): Boolean {
        // An unknown or destroyed id reports not ready.
        return banners[instanceId]?.isReady() ?: false
    }

    /**
     * It asks to load a banner creative for the given instance id
     */
    @JvmStatic
    fun load(instanceId: String, customProperties: CustomPropertiesDto?) {
        banners[instanceId]?.load(customProperties)
    }

    /**
     * It applies the ad space for the given instance id
     */
    @JvmStatic
    fun setAdSpace(instanceId: String, adUnitId: String?) {
        // A null adUnitId is passed through unchanged to the banner.
        banners[instanceId]?.setAdSpace(adUnitId)
    }

    /**
     * It changes banner position on screen for a banner at the given instance id
     */
    @JvmStatic
    fun setPosition(instanceId: String, horizontalPosition: Int, verticalPosition: Int) {
        banners[instanceId]?.setPosition(horizontalPosition, verticalPosition)
    }

    /**
     * It asks to show a loaded creative for the given instance id
     */
    @JvmStatic
    fun show(instanceId: String) {
        banners[instanceId]?.show()
    }

    /**
     * It shows ready banner at the given screen position for the given instance id
     */
    @JvmStatic
    fun show(instanceId: String, horizontalPosition: Int) {
        banners[instanceId]?.show(horizontalPosition)
    }

    /**
     * It shows ready banner at the given screen position for the given instance id
     */
    @JvmStatic
    fun show(instanceId: String, horizontalPosition: Int, verticalPosition: Int) {
        banners[instanceId]?.show(horizontalPosition, verticalPosition)
    }
}
