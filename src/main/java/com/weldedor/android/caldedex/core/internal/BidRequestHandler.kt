/*
 * Runs one client-side bid for a single network and packages the outcome with its slot key and a
 * duration. requestBid reads the consent payload into a ConsentConfiguration and asks the adapter
 * factory for a bidder. When a bidder is created, requestBid times getBids and passes its result
 * to mapLoadResult. mapLoadResult turns an adapter response into a ClientBid whose params carry a
 * generated id, storing the response's local params under that id in the shared companion cache;
 * adapter errors go through AdapterLoadErrorMapper. The private message builders only format the
 * log lines for these steps.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Application
import android.os.SystemClock
import com.drabenex.caldedex.core.api.entities.InstanceError
import com.drabenex.caldedex.core.domain.consent.ConsentConfiguration
import com.drabenex.caldedex.core.domain.consent.EconomicArea
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.getValue
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.initialization.entities.BidSlot
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadErrorMapper
import com.drabenex.caldedex.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.caldedex.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.domain.context.ActivityProvider
import java.util.UUID
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

internal class BidRequestHandler(
    val tag: String,
    val mediationProvider: CachingMediationProvider,
    private val bidder: BidderAdapterFactory,
    private val consentInfoProvider: ConsentInfoProvider,
    val clock: BidderNetwork,
    val application: Application,
    private val logPrefix: String,
    val activityProvider: ActivityProvider,
) {

    /**
     * Adds one cache entry per successful response, so every ClientBid built here has a fresh UUID
     * under "local_params_id" that maps to that response's local params.
     */
    private fun mapLoadResult(network: NetworkEntry, loadResult: Either<AdapterLoadError, BidderAdapterResponse>): Either<InstanceError, ClientBid> =
        when (loadResult) {
            is Either.Success -> {
                CaldeDexLogger.info(Category.prebid) {
                    bidCpmMessage(networkEntry = network, loadResult = loadResult)
                }
                // Local params stay on the device; only their id travels with the server params
                val id = UUID.randomUUID().toString()
                localParamsCache[id] = loadResult.value.localParams
                // The server params are added after the id entry, and in Kotlin map addition the
                // right-hand map wins, so a server param named "local_params_id" would replace the
                // generated id.
                ClientBid(
                    ecpm = loadResult.value.ecpm,
                    params = mapOf(
                        "local_params_id" to id,
                    ) + loadResult.value.serverParams,
                ).success()
            }
            is Either.Error -> AdapterLoadErrorMapper.map(loadResult.error)
                .also { error ->
                    CaldeDexLogger.info(Category.prebid) {
                        bidFailureMessage(network, error)
                    }
                }
                .error()
        }

    private fun bidStartMessage(networkEntry: NetworkEntry) =
        "($logPrefix) (pid:${networkEntry.id}) Starting bidding with partner ${networkEntry.name}"

    private fun bidSuccessMessage(networkEntry: NetworkEntry, duration: Duration, trackName: String) =
        "($logPrefix) (pid:${networkEntry.id}) Bidding success in ${duration.inWholeMilliseconds} ms with tracking name $trackName"

    private fun bidFailureMessage(networkEntry: NetworkEntry, error: InstanceError) =
        "($logPrefix) (pid:${networkEntry.id}) Failure with error $error"

    /**
     * Precondition: loadResult must be an Either.Error, or the cast throws; requestBid calls it
     * only from its error branch.
     */
    private fun bidErrorMessage(networkEntry: NetworkEntry, loadResult: Either<*, *>) =
        "($logPrefix) (pid:${networkEntry.id}) $networkEntry failed with error ${(loadResult as Either.Error<*, *>).error}"

    private fun bidInfoMessage(networkEntry: NetworkEntry) =
        "($logPrefix) (pid:${networkEntry.id}) $networkEntry"

    /**
     * Precondition: loadResult must be a Success holding a BidderAdapterResponse, or a cast
     * throws; it is only used in mapLoadResult's success branch.
     */
    private fun bidCpmMessage(networkEntry: NetworkEntry, loadResult: Either<*, *>) =
        "($logPrefix) (pid:${networkEntry.id}) Success with CPM ${((loadResult as Either.Success<*, *>).value as BidderAdapterResponse).ecpm}"

    suspend fun requestBid(
        network: ClientBidderNetwork,
        bidSlot: BidSlot,
        networkEntry: NetworkEntry,
        metricizeTimeout: Long,
    ): ClientBidResult {
        // Consent is fetched again on each bid request; a null economic area stays null instead of
        // being wrapped in EconomicArea.
        val consentPayload = consentInfoProvider.fetchPayload()
        val consentConfig = ConsentConfiguration(
            hasUserConsent = consentPayload.consentInformation.hasUserConsent,
            doNotSell = consentPayload.consentInformation.doNotSell,
            economicArea = consentPayload.economicArea?.let(::EconomicArea),
            isChildDirected = consentPayload.consentInformation.isChildDirected
        )

        return when (val result = bidder.create(network, bidSlot, consentConfig)) {
            is Either.Error -> {
                CaldeDexLogger.warning(Category.prebid) {
                    bidErrorMessage(networkEntry, result)
                }
                // When no bidder can be created, nothing is timed: the reported duration is just
                // metricizeTimeout and the slot key uses the network entry's name.
                ClientBidResult(
                    bidderSlotKey = BidderSlotKey(networkEntry.id, networkEntry.name, bidSlot),
                    responseOrError = AdapterLoadErrorMapper.map(result.error).error(),
                    duration = metricizeTimeout.milliseconds
                )
            }
            is Either.Success -> {
                CaldeDexLogger.info(Category.prebid) {
                    bidStartMessage(networkEntry)
                }

                CaldeDexLogger.debug(Category.prebid) {
                    bidInfoMessage(networkEntry)
                }

                // The start mark is taken just before getBids, so the measured span covers only
                // the adapter's bid call.
                val startTime = SystemClock.uptimeMillis()
                val response = result.value.getBids()

                val duration: Duration = (clock.now() - startTime).milliseconds
                val loadResult: Either<InstanceError, ClientBid> = mapLoadResult(networkEntry, response)
                // The reported duration adds metricizeTimeout to the measured time. For example,
                // 120 ms for getBids plus a metricizeTimeout of 30 gives 150 ms.
                val tentativeDuration: Duration = (duration.inWholeMilliseconds + metricizeTimeout).milliseconds
                // The adapter's trackName, when present, replaces the entry name both in the log
                // line and in the BidderSlotKey below.
                val trackingName = response.getValue()?.trackName ?: networkEntry.name

                CaldeDexLogger.info(Category.prebid) {
                    bidSuccessMessage(networkEntry, tentativeDuration, trackName = trackingName)
                }

                ClientBidResult(
                    bidderSlotKey = BidderSlotKey(networkEntry.id, trackingName, bidSlot),
                    responseOrError = loadResult,
                    duration = tentativeDuration
                )
            }
        }
    }

    companion object {
        /** The bids' local params by the id that the server params carry, for the instance that loads the bid. */
        val localParamsCache: MutableMap<String, Map<String, Any>> = java.util.concurrent.ConcurrentHashMap()
    }
}
