/*
 * Hands each call to the placement's NativeWrapper, which is made on the first load or show and
 * then reused. Adding and removing listeners goes to the one NativeEventNotifier that the factory
 * was built with.
 */
package com.weldedor.android.caldedex.core.nativeads

import android.view.ViewGroup
import com.drabenex.caldedex.core.domain.native_.NativeLayout
import com.drabenex.caldedex.core.domain.native_.NativeRenderConfiguration
import com.weldedor.android.caldedex.core.api.NativeAds
import com.weldedor.android.caldedex.core.internal.ServiceLocator

/** The simplified API's native ads: one [NativeWrapper] a placement, whose events reach the listeners through one notifier. */
internal class DefaultNativeAds : NativeAds {
    private val notifier = NativeEventNotifier()
    /**
     * The visibility value is read once, when this object is built, and handed to the factory.
     */
    private val factory = NativeWrapperFactory(notifier, ServiceLocator.appVisibility.value)
    private val wrappers = mutableMapOf<String, NativeWrapper>()

    private fun wrapper(placementId: String) = wrappers.getOrPut(placementId) { factory.create(placementId) }

    override fun addListener(listener: NativeAds.Listener) = notifier.addListener(listener)

    override fun removeListener(listener: NativeAds.Listener) = notifier.removeListener(listener)

    override fun load(placementId: String) = wrapper(placementId).load()

    /**
     * Looks the wrapper up without making one, so a placement that was never loaded or shown is
     * not ready.
     */
    override fun isReady(placementId: String): Boolean = wrappers[placementId]?.isReady() ?: false

    override fun show(placementId: String, container: ViewGroup, layout: NativeLayout, adSpace: String?) =
        wrapper(placementId).show(container, NativeRenderConfiguration(layout), adSpace)
}
