package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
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
        // Runs on io for the life of the scope; each emitted session is stored and replaces the
        // saved test groups.
        scope.launch(dispatchers.io) {
            tracker.getCurrentSession()
                .onEach { data ->
                    CaldeDexLogger.debug(SEGMENTATION_TAG) { "Session create log: $data" }
                    tracker.saveSessionCreate(data)
                    // Clearing before saving keeps groups from an earlier session out of the new
                    // list; null groups leave it empty.
                    tracker.resetTestGroups()
                    tracker.saveTestGrups(data.groups.orEmpty())
                }.collect()
        }

        eventBus.register(
            onNewSession = { tracker.resetSession() },
            onNewBid = { error ->
                tracker.saveSessionError(error)
            },
        )
        eventSource.flow
            .onEach { event ->
                when (event) {
                    is TickEvent.AppForegrounded -> startSessionUpdater()
                    // onTick is cleared before stop, so a tick that arrives while stopping
                    // launches no resume.
                    TickEvent.AppBackgrounded -> stopSessionUpdater()
                    // Only logs; the updater keeps running until AppBackgrounded.
                    TickEvent.AppBackgrounding -> CaldeDexLogger.info(SEGMENTATION_TAG) { "Application background" }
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
     * Passes the two values on to the tracker.
     */
    override suspend fun submit(render: Long, data: Long) {
        tracker.submit(render, data)
    }

    /**
     * Fetches the configuration for the given key from the tracker.
     */
    override suspend fun configDTO(apiKey: String): ConfigDto? = tracker.configDTO(apiKey)

    /**
     * Passes the event batch on to the tracker.
     */
    override suspend fun log(eventBody: SessionEventBatch) {
        tracker.log(eventBody)
    }

    /**
     * Saves the session update configuration.
     *
     * @param config The session configuration to save.
     */
    override suspend fun configure(config: SegmentationSessionConfiguration) {
        CaldeDexLogger.info(SEGMENTATION_TAG) { "Saving configuration: $config" }
        configRepository.save(config)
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
            val config = configRepository.get().timeoutUpdate()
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
            tracker.resume(bidId)
        }
    }
}
