package com.drabenex.caldedex.mediation.melvelix

import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import melvelix.adapter.AuctionAdapterRegistry

/**
 * LevelPlay's impressions for the whole app: with the per-ad impression callback off, a banner's impression reaches
 * the banner adapter of its auction through AuctionAdapterRegistry.
 */
internal object MelveLixImpressionDataHandler : LevelPlayImpressionDataListener {
    /** Listens to LevelPlay's impressions, once, from the SDK's (re)start on. */
    fun reset() {
        LevelPlay.removeImpressionDataListener(this)
        LevelPlay.addImpressionDataListener(this)
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        if (impressionData.adFormat == "banner" && !MelveLixRuntimeSettings.impressionCallbackEnabled) {
            AuctionAdapterRegistry.dispatchImpression(impressionData)
        }
    }
}
