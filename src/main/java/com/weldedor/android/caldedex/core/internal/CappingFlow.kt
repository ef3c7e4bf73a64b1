package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import kotlin.time.Duration.Companion.days

/**
 * The shown impressions that capping counts, kept as the capping section's flow settings say:
 * for elapsedTime, banners left out or limited to bannerMaxRecords. Until configured, impressions
 * are kept for one day.
 */
internal class CappingFlow(private val clock: Clock2) {
    private class Impression(val type: AdType, val adSpace: String?, val time: Long)

    private val impressions = ArrayList<Impression>()

    @Volatile
    private var settings = DetectorConfig(1.days, excludeBanner = false, bannerMaxRecords = null)

    fun configure(settings: DetectorConfig) = synchronized(impressions) {
        this.settings = settings
        prune()
    }

    /** Records one shown impression of an ad type, in the ad space it was shown for, if any. */
    fun record(type: AdType, adSpace: String?) = synchronized(impressions) {
        if (type == AdType.BANNER && settings.excludeBanner) return@synchronized
        impressions.add(Impression(type, adSpace, clock.now()))
        prune()
    }

    /** How many of the kept impressions the rule matches within its window, up to now. */
    fun count(rule: CappingRule): Int = synchronized(impressions) {
        prune()
        val from = clock.now() - rule.window.inWholeMilliseconds
        impressions.count { it.time > from && rule.matches(it.type, it.adSpace) }
    }

    private fun prune() {
        val oldest = clock.now() - settings.elapsedTime.inWholeMilliseconds
        impressions.removeAll { it.time < oldest }
        val maxBanners = settings.bannerMaxRecords ?: return
        val banners = impressions.filter { it.type == AdType.BANNER }
        // The oldest banners go first.
        if (banners.size > maxBanners) impressions.removeAll(banners.take(banners.size - maxBanners).toSet())
    }
}
