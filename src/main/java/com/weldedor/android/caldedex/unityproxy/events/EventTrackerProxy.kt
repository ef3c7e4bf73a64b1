/*
 * Accepts ad-opportunity, app and purchase event DTOs through static entry points, converts each
 * one to its core event and hands it to CaldeDexAds.eventTracker on the executor held in
 * mainThreadExecutor. Callers return as soon as the task is queued, and the tracking itself
 * happens later on that executor.
 */
package com.weldedor.android.caldedex.unityproxy.events

import com.drabenex.android.caldedex.unityproxy.dto.AdOpportunityEventDto
import com.drabenex.android.caldedex.unityproxy.dto.AppEventDto
import com.drabenex.android.caldedex.unityproxy.dto.PurchaseEventDto
import com.drabenex.android.caldedex.unityproxy.executors.MainThreadExecutor
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.api.CaldeDexAds
import com.weldedor.android.caldedex.unityproxy.utils.unityProxy
import java.util.concurrent.Executor

/**
 * Proxy to invoke actions of [EventTracker].
 */
object EventTrackerProxy {
    private var mainThreadExecutor: Executor = MainThreadExecutor

    private fun runOnMainThread(function: () -> Unit) {
        mainThreadExecutor.execute { function() }
    }

    @JvmStatic
    fun trackAdOpportunity(adOpportunityEventDto: AdOpportunityEventDto) {
        // The conversion runs on the caller's thread here. A null result is logged with the DTO's
        // adType, and the event is dropped without queueing anything.
        val adOpportunityEvent = adOpportunityEventDto.toAdOpportunityEvent()
        if (adOpportunityEvent == null) {
            CaldeDexLogger.warning(Category.unityProxy) { "Attempted to track adOpportunity for unknown ad type: ${adOpportunityEventDto.adType}" }
            return
        }
        runOnMainThread {
            CaldeDexAds.eventTracker.track(adOpportunityEvent)
        }
    }

    @JvmStatic
    fun trackAppEvent(appEventDto: AppEventDto) {
        runOnMainThread {
            // Unlike trackAdOpportunity, the conversion happens inside the task, so any failure in
            // it shows up on the executor thread rather than on the caller's.
            CaldeDexAds.eventTracker.track(appEventDto.toAppEvent())
        }
    }

    @JvmStatic
    fun trackPurchase(purchaseEventDto: PurchaseEventDto) {
        runOnMainThread {
            CaldeDexAds.eventTracker.track(purchaseEventDto.toPurchaseEvent())
        }
    }
}
