package com.drabenex.caldedex.core.domain.plugin

import com.drabenex.caldedex.core.domain.plugin.entities.AnalyticsAppEvent
import com.drabenex.caldedex.core.domain.plugin.entities.AnalyticsImpressionData
import com.drabenex.caldedex.core.domain.plugin.entities.AnalyticsPurchaseEvent

/**
 * Contract for analytics plugins that receive impressions, purchases and app events.
 */
public interface AnalyticsService {
    /**
     * Implementations reach the SDK through PluginServiceProvider, which keeps at most one
     * instance per concrete class.
     */
    public fun logImpression(data: AnalyticsImpressionData)
    public fun logPurchase(event: AnalyticsPurchaseEvent)
    public fun logEvent(event: AnalyticsAppEvent)
}
