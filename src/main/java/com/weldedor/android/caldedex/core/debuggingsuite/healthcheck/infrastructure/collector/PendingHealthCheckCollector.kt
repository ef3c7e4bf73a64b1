/*
 * Defers every HealthCheckCollector call by storing it as a closure in one thread-safe queue,
 * which is the class's only state. Each override forwards nothing at call time: it enqueues a
 * lambda that repeats the same call with the same arguments against whatever collector it is later
 * given. replayTo walks the queue in insertion order and runs each lambda on the supplied
 * collector, and clear empties the queue.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.collector

import com.drabenex.caldedex.core.api.entities.AdOpportunityEvent
import com.drabenex.caldedex.core.api.entities.AppEvent
import com.drabenex.caldedex.core.api.entities.InitSettings
import com.drabenex.caldedex.core.api.entities.PurchaseEvent
import com.drabenex.caldedex.core.api.entities.UserProperties
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.collector.HealthCheckCollector
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.report.healthCheck
import com.weldedor.android.caldedex.core.internal.Partner
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Buffer for health check events.
 *
 * Used as a substitute for [HealthCheckCollector]: holds the method calls invoked
 * before the real collector is installed, and can [replayTo] them onto the real one.
 */
internal class PendingHealthCheckCollector : HealthCheckCollector {
    /**
     * Each entry takes the target collector as its parameter, so the same recording can run
     * against any implementation. ConcurrentLinkedQueue lets callers on different threads add
     * without locking while keeping insertion order.
     */
    private val pendingCalls =
        ConcurrentLinkedQueue<(HealthCheckCollector) -> Unit>()

    override fun adClosed(sdkInterface: SdkInterface, adSpaceId: String?, adType: AdType) {
        // The lambda holds the argument references themselves, so a replayed call receives the
        // same objects that were passed here.
        pendingCalls.add { it.adClosed(sdkInterface, adSpaceId, adType) }
    }

    override fun adCreated(sdkInterface: SdkInterface, adSpaceId: String, adType: AdType) {
        pendingCalls.add { it.adCreated(sdkInterface, adSpaceId, adType) }
    }

    override fun adOpportunityTracked(sdkInterface: SdkInterface, event: AdOpportunityEvent) {
        pendingCalls.add { it.adOpportunityTracked(sdkInterface, event) }
    }

    override fun adShown(sdkInterface: SdkInterface, adSpaceId: String?, adType: AdType, requestId: String?) {
        pendingCalls.add { it.adShown(sdkInterface, adSpaceId, adType, requestId) }
    }

    override fun adapterAlreadyInitialized(sdkInterface: SdkInterface, adapterName: String) {
        pendingCalls.add { it.adapterAlreadyInitialized(sdkInterface, adapterName) }
    }

    override fun eventTracked(sdkInterface: SdkInterface, event: AppEvent) {
        pendingCalls.add { it.eventTracked(sdkInterface, event) }
    }

    override fun initCompleted(sdkInterface: SdkInterface, entries: List<Partner>) {
        pendingCalls.add { it.initCompleted(sdkInterface, entries) }
    }

    override fun initFailed(sdkInterface: SdkInterface) {
        pendingCalls.add { it.initFailed(sdkInterface) }
    }

    override fun initStarted(sdkInterface: SdkInterface, settings: InitSettings, version: String?) {
        pendingCalls.add { it.initStarted(sdkInterface, settings, version) }
    }

    override fun isAdSpaceCappedChecked(sdkInterface: SdkInterface, adSpaceId: String, adType: AdType, capped: Boolean) {
        pendingCalls.add { it.isAdSpaceCappedChecked(sdkInterface, adSpaceId, adType, capped) }
    }

    override fun isInitializedChecked(sdkInterface: SdkInterface, initialized: Boolean) {
        pendingCalls.add { it.isInitializedChecked(sdkInterface, initialized) }
    }

    override fun isReadyChecked(sdkInterface: SdkInterface, adSpaceId: String?, adType: AdType, ready: Boolean) {
        pendingCalls.add { it.isReadyChecked(sdkInterface, adSpaceId, adType, ready) }
    }

    override fun loadRequested(sdkInterface: SdkInterface, adSpaceId: String, adType: AdType) {
        pendingCalls.add { it.loadRequested(sdkInterface, adSpaceId, adType) }
    }

    override fun purchaseTracked(sdkInterface: SdkInterface, event: PurchaseEvent) {
        pendingCalls.add { it.purchaseTracked(sdkInterface, event) }
    }

    override fun userPropertiesChanged(sdkInterface: SdkInterface, properties: UserProperties) {
        pendingCalls.add { it.userPropertiesChanged(sdkInterface, properties) }
    }

    /**
     * Replay every buffered call onto [collector], in FIFO order.
     *
     * The buffer is kept (not cleared).
     */
    fun replayTo(collector: HealthCheckCollector) {
        // ConcurrentLinkedQueue.size walks the whole queue, and under concurrent adds the count
        // may differ from the number of calls actually replayed below.
        CaldeDexLogger.debug(Category.healthCheck) { "Flushing ${pendingCalls.size} pending events" }
        // The queue's iterator is weakly consistent: it never throws
        // ConcurrentModificationException, and calls added during replay may or may not be reached
        // in this pass.
        for (call in pendingCalls) {
            // If a replayed call throws, the loop stops there and the calls after it are not run
            // on this collector.
            call(collector)
        }
    }

    /**
     * Discard all buffered calls.
     */
    fun clear() {
        // Only this method removes entries, so after it a later replayTo has nothing to run until
        // new calls are recorded.
        pendingCalls.clear()
    }
}
