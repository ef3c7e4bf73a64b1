/*
 * Gathers client-side bids for one handler's tag from waterfall entries in a client bidding or
 * client aggregator mode that have slots configured under that tag. Each entry runs in its own
 * concurrent coroutine under the configured client bid timeout. In it, loadClientBids resolves and
 * initializes the partner's network, then calls requestBid for each slot. Per-entry results are
 * merged in waterfall order, and a toggle can drop skipped ones.
 */
package com.weldedor.android.caldedex.core.internal

import android.os.SystemClock
import com.drabenex.caldedex.core.api.entities.InstanceError
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.getValue
import com.drabenex.caldedex.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import java.lang.ref.WeakReference
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Results follow the filtered waterfall order because awaitAll returns values in the order of its
 * deferreds; an entry with two slots under the tag yields two results.
 */
@Suppress("ThrowsCount")
internal suspend fun BidRequestHandler.collectClientBids(mediationWaterfall: ArrayList<NetworkEntry>): List<ClientBidResult> {
    // coroutineScope returns only after every async child finishes, and an exception in one child
    // cancels the others.
    return coroutineScope {
        mediationWaterfall
            .filter {
                (it.mode == AdapterMode.CLIENT_BIDDING || it.mode == AdapterMode.CLIENT_AGGREGATOR)
                    && it.bidConfig?.containsKey(tag) == true
            }
            .map { partner ->
                async {
                    // On timeout the whole entry collapses to one Timeout result, keyed by the
                    // first slot of its first bidConfig entry, with the full timeout as its
                    // duration.
                    withTimeoutOrNull(SdkConfig.timeouts.clientBidTimeoutMillis) {
                        loadClientBids(partner)
                    } ?: listOf(
                        ClientBidResult(
                            BidderSlotKey(
                                partner.id,
                                partner.name,
                                partner.bidConfig!!.values.first().first()
                            ),
                            InstanceError.Timeout.error(),
                            SdkConfig.timeouts.clientBidTimeoutMillis.toDuration(DurationUnit.MILLISECONDS)
                        )
                    )
                }
            }
            .awaitAll()
            .flatten()
            .filter {
                // With the toggle on, only errors of type Skipped are removed; successes and all
                // other errors stay.
                if (CaldeDexToggles.filterSkippedClientBids) {
                    val result = it.responseOrError
                    !(result is Either.Error && result.error is InstanceError.Skipped)
                } else {
                    true
                }
            }
    }
}

/**
 * Returns one InvalidClassname result with zero duration when getNetwork yields no value or the
 * network isn't a ClientBidderNetwork; otherwise returns one requestBid result per slot under the
 * tag.
 */
@Suppress("ThrowsCount")
private suspend fun BidRequestHandler.loadClientBids(partner: NetworkEntry): List<ClientBidResult> {
    val bidderNetwork = mediationProvider
        .getNetwork(partner.className)
        .getValue()
        ?.run {
            val timeInMsBeforeInit = SystemClock.uptimeMillis()
            initialize(
                InitPartner(
                    classname = partner.className,
                    name = partner.name,
                    params = partner.params + (partner.bidConfig?.let { mapOf("bid_slots" to it) } ?: emptyMap())
                ),
                application,
                WeakReference(activityProvider.provide())
            )

            // The elapsed value measured around initialize is handed to each slot group as its
            // timeout.
            val timeInMsAfterInit = clock.now() - timeInMsBeforeInit

            (network as? ClientBidderNetwork)?.let {
                Pair(it, timeInMsAfterInit)
            }
        }

    return if (bidderNetwork == null || partner.bidConfig == null) {
        listOf(
            ClientBidResult(
                BidderSlotKey(
                    partner.id,
                    partner.name,
                    partner.bidConfig!!.values.first().first()
                ),
                InstanceError.InvalidClassname.error(),
                Duration.ZERO
            )
        )
    } else {
        // Map keys are unique, so at most one slot list matches the tag, and each of its slots
        // becomes one requestBid call.
        partner.bidConfig.filterKeys { it == tag }
            .values
            .map {
                ClientBidderSlotGroup(
                    bidSlots = it,
                    entry = partner,
                    network = bidderNetwork.first,
                    timeout = bidderNetwork.second
                )
            }
            .flatMap { clientBidderSlotGroup ->
                clientBidderSlotGroup.bidSlots.map {
                    requestBid(
                        clientBidderSlotGroup.network,
                        it,
                        clientBidderSlotGroup.entry,
                        clientBidderSlotGroup.timeout
                    )
                }
            }
    }
}
