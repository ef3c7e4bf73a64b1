/*
 * Bundles everything an initialization reply supplies: session id, partners, timeouts, session
 * stats, consent area, remote config and many optional sub-configurations.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.consent.EconomicArea
import com.drabenex.caldedex.core.utils.logging.config.LoggersConfiguration
import kotlin.time.Duration

/**
 * Nullable fields such as retryLoadConfiguration, abTests or cappingConfiguration may be absent,
 * while partners, mappings, plugins and viewabilityConfigurations are non-null collections that
 * may be empty; timeouts and pacing are plain Long values, whereas maxSessionBackgroundTime uses
 * Duration.
 */
internal data class InitResponse(
    val sessionId: String,
    val partners: ArrayList<Partner>,
    val initTimeout: Long,
    val auctionTimeout: Long,
    val stats: SessionStats,
    val retryLoadConfiguration: RetryConfiguration?,
    val economicArea: EconomicArea?,
    val remoteConfig: Map<String, Any>,
    val isTestDevice: Boolean,
    val pacingSleepDuration: Long,
    val maxSessionBackgroundTime: Duration?,
    val abTests: List<ABTest>?,
    val adRepositoryConfig: AdRepositoryConfig?,
    val mappings: Map<String, MediationNetworkMapping>,
    val instanceCachingConfig: InstanceCachingConfig?,
    val eventsConfig: EventsConfig?,
    val loggersConfiguration: LoggersConfiguration,
    val segmentationSessionConfiguration: SegmentationSessionConfiguration?,
    val scope: String?,
    val viewabilityConfigurations: Map<String, LoadInfo>,
    val cappingConfiguration: CappingConfiguration?,
    val adQualityConfiguration: Partner?,
    val plugins: List<Plugin>,
)
