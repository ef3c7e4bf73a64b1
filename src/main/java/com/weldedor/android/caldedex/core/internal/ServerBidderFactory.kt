/*
 * Has one method, so a lambda can serve as a factory, as ServerBidResolver does for interstitial
 * and rewarded ads.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.caldedex.core.domain.prebid.adapters.ServerBidderNetwork

/** Makes a network's server bidder adapter for one format. */
fun interface ServerBidderFactory {
    /**
     * Returns either the adapter or the error saying why it can't be made.
     */
    fun create(network: ServerBidderNetwork): Either<AdapterLoadError, ServerBidderAdapter>
}
