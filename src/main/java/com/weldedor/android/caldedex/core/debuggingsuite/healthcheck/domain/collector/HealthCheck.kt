/*
 * Receives every collector call for the whole process and forwards it to whichever collector is
 * current. Until enable or disable is called, calls go to a pending collector. The first of those
 * two calls wins. enable replays what was gathered to the given collector and switches to it,
 * while disable switches to a no-op collector. Both then clear the pending store. An AtomicBoolean
 * guards this one-time switch, and clear() puts everything back to the starting state for tests.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.collector

import androidx.annotation.VisibleForTesting
import com.drabenex.caldedex.core.api.entities.AdOpportunityEvent
import com.drabenex.caldedex.core.api.entities.AppEvent
import com.drabenex.caldedex.core.api.entities.InitSettings
import com.drabenex.caldedex.core.api.entities.PurchaseEvent
import com.drabenex.caldedex.core.api.entities.UserProperties
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.collector.NoOpHealthCheckCollector
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.collector.PendingHealthCheckCollector
import com.weldedor.android.caldedex.core.internal.Partner
import java.util.concurrent.atomic.AtomicBoolean

object HealthCheck : HealthCheckCollector {

    /**
     * A var so that clear() can put in a fresh pending collector instead of reusing the old one.
     */
    private var pendingCollector = PendingHealthCheckCollector()

    /**
     * Current forwarding target. It starts as the pending collector and is reassigned only by
     * enable, disable or clear.
     */
    private var delegate: HealthCheckCollector = pendingCollector

    /**
     * False until the first enable or disable. compareAndSet lets exactly one of them take effect,
     * and any later call to either does nothing until clear() resets this flag.
     */
    private val switched = AtomicBoolean(false)

    /**
     * This override and every one below pass the call on unchanged to whatever delegate holds at
     * that moment.
     */
    override fun initStarted(sdkInterface: SdkInterface, settings: InitSettings, source: String?) {
        delegate.initStarted(sdkInterface, settings, source)
    }

    override fun initCompleted(sdkInterface: SdkInterface, partners: List<Partner>) {
        delegate.initCompleted(sdkInterface, partners)
    }

    override fun initFailed(sdkInterface: SdkInterface) {
        delegate.initFailed(sdkInterface)
    }

    override fun adOpportunityTracked(sdkInterface: SdkInterface, event: AdOpportunityEvent) {
        delegate.adOpportunityTracked(sdkInterface, event)
    }

    override fun eventTracked(sdkInterface: SdkInterface, event: AppEvent) {
        delegate.eventTracked(sdkInterface, event)
    }

    override fun purchaseTracked(sdkInterface: SdkInterface, event: PurchaseEvent) {
        delegate.purchaseTracked(sdkInterface, event)
    }

    override fun userPropertiesChanged(sdkInterface: SdkInterface, properties: UserProperties) {
        delegate.userPropertiesChanged(sdkInterface, properties)
    }

    override fun loadRequested(sdkInterface: SdkInterface, placementId: String, adType: AdType) {
        delegate.loadRequested(sdkInterface, placementId, adType)
    }

    override fun adCreated(sdkInterface: SdkInterface, placementId: String, adType: AdType) {
        delegate.adCreated(sdkInterface, placementId, adType)
    }

    override fun isReadyChecked(sdkInterface: SdkInterface, placementId: String?, adType: AdType, isReady: Boolean) {
        delegate.isReadyChecked(sdkInterface, placementId, adType, isReady)
    }

    override fun isInitializedChecked(sdkInterface: SdkInterface, isInitialized: Boolean) {
        delegate.isInitializedChecked(sdkInterface, isInitialized)
    }

    override fun isAdSpaceCappedChecked(sdkInterface: SdkInterface, placementId: String, adType: AdType, isCapped: Boolean) {
        delegate.isAdSpaceCappedChecked(sdkInterface, placementId, adType, isCapped)
    }

    override fun adShown(sdkInterface: SdkInterface, placementId: String?, adType: AdType, adId: String?) {
        delegate.adShown(sdkInterface, placementId, adType, adId)
    }

    override fun adClosed(sdkInterface: SdkInterface, placementId: String?, adType: AdType) {
        delegate.adClosed(sdkInterface, placementId, adType)
    }

    override fun adapterAlreadyInitialized(sdkInterface: SdkInterface, adapterName: String) {
        delegate.adapterAlreadyInitialized(sdkInterface, adapterName)
    }

    /** Replays the pending events to [collector] and forwards all further events to it; only the first switch applies. */
    internal fun enable(collector: HealthCheckCollector) {
        if (switched.compareAndSet(false, true)) {
            // The replay runs before delegate is reassigned, so the collector receives the
            // buffered events ahead of any that are forwarded to it afterwards.
            pendingCollector.replayTo(collector)
            delegate = collector
            // The pending collector is cleared only after its contents have been replayed and
            // delegate no longer points at it.
            pendingCollector.clear()
        }
    }

    /** Drops the pending events and ignores all further ones; only the first switch applies. */
    internal fun disable() {
        if (switched.compareAndSet(false, true)) {
            delegate = NoOpHealthCheckCollector
            pendingCollector.clear()
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    internal fun clear() {
        // Resetting the flag lets enable or disable apply again. The old pending collector is
        // replaced rather than emptied.
        switched.set(false)
        pendingCollector = PendingHealthCheckCollector()
        delegate = pendingCollector
    }
}
