/*
 * Records an event when a loaded ad expires because ad quality blocked it, and only logs any other
 * expiration reason. trackExpired returns at once, because the work runs in a coroutine on the
 * default dispatcher. Inside that coroutine, an AdQualityRequestBuilder result for the load result
 * becomes the details of a plugin failure payload. adRequestFactory then wraps that payload in an
 * ad request, which is saved to eventStore.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.ExpirationReason
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class DefaultAdExpirationTracker(
    private val eventStore: EventStore,
    private val adRequestFactory: AdRequestFactory,
    coroutineDispatchers: CoroutineDispatchers,
) : AdExpirationTracker {
    companion object {
        private fun describeExpiration(loadResult: InternalLoadResult, info: AdapterExpirationInfo) =
            "trackExpired for lifecycleId: ${loadResult.adLifecycle.lifecycleId} - $info"

        private fun describeUnknownReason(info: AdapterExpirationInfo) =
            "Unknown expiration reason: ${info.reason}. Won't track event."
    }

    /**
     * SupervisorJob keeps one failed tracking coroutine from cancelling the scope, so later
     * expirations can still launch.
     */
    private val scope = CoroutineScope(
        SupervisorJob()
            + coroutineDispatchers.default
            + CaldeDexEventTrackerContext(CoroutineExceptionHandler)
    )

    override fun trackExpired(loadResult: InternalLoadResult, info: AdapterExpirationInfo) {
        CaldeDexLogger.info(Category.adExpiration) { describeExpiration(loadResult, info) }

        val reason = info.reason
        // The smart cast after this check is what makes reason.reason readable inside the launched
        // block.
        if (reason is ExpirationReason.BlockedByAdQuality) {
            scope.launch {
                val payload = EventDetails.Failure.Plugin(
                    name = AdQualityServiceProvider.name,
                    message = "ad_expired",
                    reason = reason.reason,
                    details = AdQualityRequestBuilder(
                        loadResult.adType,
                    ).buildAndSend(loadResult) as EventDetails.Generic,
                )

                // The event is tagged with EventSource.Plugin so it is stored as a plugin event,
                // not an ad event.
                adRequestFactory.createAdRequest(
                    null,
                    eventType = EventSource.Plugin,
                    payload = payload,
                ).let { adRequest ->
                    eventStore.save(adRequest)
                }
            }
        } else {
            CaldeDexLogger.info(Category.adExpiration) { describeUnknownReason(info) }
        }
    }
}
