package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Drives periodic session refresh from foreground/background events and hands the other calls to
 * the tracker or the config store.
 */
internal class SegmentationSessionService(
    private val scope: CoroutineScope,
    private val eventSource: TickSource,
    private val sessionUpdater: SessionUpdater,
    private val eventBus: CacheRegistry,
    private val tracker: SegmentationStatsRepository,
    private val configRepository: SegmentationStatsStore,
    private val dispatchers: CoroutineDispatchers,
) : AdFillService {

    /**
     * Starts the segmentation session service.
     */
    override fun start() {
        CaldeDexLogger.info(SEGMENTATION_TAG) { "Segmentation service started" }
        // Runs on io; the current session is stored.
        scope.launch(dispatchers.io) {
            val data = eventBus.getCurrentBidId()
            CaldeDexLogger.debug(SEGMENTATION_TAG) { "Session create log: $data" }
            tracker.saveBid(data)
        }

        eventSource.flow
            .onEach { event ->
                when (event) {
                    ViewabilityChangeSource.VIEW_VISIBLE -> startSessionUpdater()
                    // onTick is cleared before stop, so a tick that arrives while stopping
                    // launches no resume.
                    ViewabilityChangeSource.VIEW_HIDDEN -> stopSessionUpdater()
                }
            }.launchIn(scope)
    }

    /**
     * Records an ad impression for segmentation tracking.
     *
     * @param adType The type of ad that was displayed.
     * @param value The value tracked with the impression.
     */
    override suspend fun loadAdWithFloat(adType: AdType, value: Float) {
        CaldeDexLogger.info(SEGMENTATION_TAG) { "Impression tracked: $adType, $value" }
        // The bid id is read at call time, so the value goes with whichever bid is current then.
        tracker.saveFloorPrice(
            eventBus.getCurrentBidId(),
            adType,
            value,
        )
    }

    /**
     * Records an ad close event for segmentation tracking.
     *
     * @param adType The type of ad that was closed.
     * @param value The value tracked with the close event.
     */
    override suspend fun loadAdWithLong(adType: AdType, value: Long) {
        CaldeDexLogger.info(SEGMENTATION_TAG) { "Close tracked: $adType, $value" }
        tracker.saveTimeout(
            eventBus.getCurrentBidId(),
            adType,
            value,
        )
    }

    /**
     * The sessions' report of a time range (ms), from the tracker.
     */
    override suspend fun recordDuration(durationMs: Long, timestampMs: Long) = tracker.saveTimeWindow(durationMs, timestampMs)

    /**
     * The report of one session, from the tracker.
     */
    override suspend fun fetchReport(sessionId: String) = tracker.findBidByKey(sessionId)

    /**
     * The report of all the stored sessions, from the tracker.
     */
    override suspend fun submitEvents() = tracker.loadAllBids()

    /**
     * Saves the session update configuration.
     *
     * @param config The session configuration to save.
     */
    override suspend fun configure(config: SegmentationSessionConfiguration) {
        CaldeDexLogger.info(SEGMENTATION_TAG) { "Saving configuration: $config" }
        configRepository.trackClose(config)
    }

    /**
     * Starts the session updater.
     */
    private fun startSessionUpdater() {
        CaldeDexLogger.debug(SEGMENTATION_TAG) { "Starting session updater" }
        // Set before run so the first tick already has a handler.
        sessionUpdater.onTick = {
            refreshSessionOnTick(it)
        }
        scope.launch(dispatchers.io) {
            // Read again on every foreground, so a configuration passed to save takes effect at
            // the next foreground; the value is taken as milliseconds.
            val config = configRepository.flush().intervalUpdateTimeMs
            sessionUpdater.run(config, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Stops the session updater.
     */
    private fun stopSessionUpdater() {
        CaldeDexLogger.debug(SEGMENTATION_TAG) { "Stopping session updater" }
        sessionUpdater.onTick = null
        sessionUpdater.stop()
    }

    /**
     * Handles session refresh on tick events.
     */
    private fun refreshSessionOnTick(iteration: Long) {
        // The iteration count is not used; each tick resumes using the bid id current at that
        // tick.
        scope.launch(dispatchers.io) {
            val bidId = eventBus.getCurrentBidId()
            tracker.removeBid(bidId)
        }
    }

    private companion object {
        val SEGMENTATION_TAG = Category.segmentation
    }
}
