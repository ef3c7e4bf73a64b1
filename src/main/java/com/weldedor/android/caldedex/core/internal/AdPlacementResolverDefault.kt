/*
 * Turns an ad request for one placement into an AdController, or into a FailureReason when loading
 * is switched off. Two toggle checks return early before any ids or counters are touched. The rest
 * runs on the context from scope, where it builds an AdLifecycle from fresh ids and a
 * per-placement count, loads the settings bundle, builds a notifier and waterfall creator, and
 * returns resolveWaterfall's result unchanged.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Application
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.withContext

internal class AdPlacementResolverDefault(
    val application: Application,
    val waterfallResolver: AdViewFactory,
    val adFormat: AdCacheType,
    val requestCounter: AdEventHandler,
    val scope: CoroutineContextProvider,
) {
    private val settings: BundleLoader = BundleLoader
    private val placementFactory: NotifierFactory = NotifierFactory
    private val logger: TimeSource = MonotonicClock()
    private val toggles: AllowedFilter = ServiceLocator.placementFilter

    suspend operator fun invoke(adRequest: AdRequestDto): Either<FailureReason, AdController> {
        val (placementId, customProperties) = adRequest
        // The app-wide switch is checked first, so a disabled app reports AppDisabled even for a
        // placement the filter would reject.
        if (CaldeDexToggles.isAppDisabled()) {
            AdProviderLog.debug(adFormat.toString()) { appDisabledMessage(placementId) }
            return error(FailureReason.AppDisabled)
        }
        // The placement filter applies only while settings placements are enabled; otherwise every
        // placement id passes.
        if (CaldeDexToggles.isUseSettingsPlacementsEnabled()) {
            if (!toggles.isAllowed(placementId)) {
                AdProviderLog.debug(adFormat.toString()) { placementDisabledMessage(placementId) }
                return error(FailureReason.PlacementDisabled)
            }
        }
        return withContext(scope.coroutineContext) {
            AdProviderLog.debug(adFormat.toString()) { describeRequest(adRequest) }

            val sessionId = logger.nextId()
            val instanceId = requestCounter.idSource.nextId()
            val counterKey = placementId
            // Counts live per placement id in the shared counterStore and keep growing across
            // calls: the first request for a placement creates AtomicInteger(0) and yields 1, and
            // the next yields 2.
            val requestCount =
                requestCounter.counterStore.counters
                    .getOrPut(counterKey) { AtomicInteger(0) }
                    .incrementAndGet()
            val lifecycle =
                AdLifecycle(
                    instanceId,
                    requestCount,
                    requestCounter.clock,
                )
            // The same sessionId feeds the settings load, the notifier and the creator, which ties
            // all three to this one request.
            val successBundle = settings.load(placementId, application, adFormat, sessionId)
            val adType = AdTypeFromSettings.map(adFormat)
            val notifier = ServiceLocator.createNotifier(placementId, adType, sessionId)

            val size = adFormat.bannerSize(application)
            val creator = waterfallResolver.create(placementId, sessionId, notifier, size, adFormat)

            creator.resolveWaterfall(
                lifecycle,
                successBundle,
                customProperties,
            )
        }
    }

    companion object {
        fun describeRequest(adRequest: AdRequestDto): String = "to resolve $adRequest"

        fun placementDisabledMessage(placementId: String): String =
            "Placement disabled, placement_id = $placementId is not valid skipping load"

        fun appDisabledMessage(placementId: String): String =
            "App disabled, placement_id = $placementId skipping load"
    }
}
