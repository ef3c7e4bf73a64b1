/*
 * Wraps the bid slot and the consent's parameters in one BidderConfiguration and hands it to the
 * network, so the slot's ad type alone decides which of the network's bidder factories is called.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.consent.ConsentConfiguration
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.initialization.entities.BidSlot
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.prebid.adapters.ClientBidder
import com.drabenex.caldedex.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.caldedex.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

/** Makes a bid slot's bidder through its network, by the slot's format; other formats don't bid here. */
internal class BidderAdapterFactory {
    suspend fun create(network: ClientBidderNetwork, bidSlot: BidSlot, consent: ConsentConfiguration): Either<AdapterLoadError, ClientBidder> {
        val configuration = BidderConfiguration(bidSlot, consent.asParameters())
        // Rewarded slots use the video bidder; every other type, banners included, returns
        // UnsupportedType without the network being asked.
        return when (bidSlot.adType) {
            AdType.INTERSTITIAL -> network.createInterstitialBidderAdapter(configuration)
            AdType.REWARDED -> network.createVideoBidderAdapter(configuration)
            else -> AdapterLoadError.UnsupportedType.error()
        }
    }
}
