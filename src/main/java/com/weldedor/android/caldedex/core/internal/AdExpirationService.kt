/*
 * Keeps, for each Expirable adapter, its load result and an expiration callback, and puts a
 * listener on the adapter that sends expiry back into handleExpired. prepareWithExpiration creates
 * or refreshes the entry and installs the listener, and prepare removes both. release does the
 * same as prepare or only drops the callback, depending on a toggle. On expiry, the tracker is
 * told whenever an entry exists, and the callback runs only if the entry still holds one and the
 * reload check allows it.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.caldedex.core.domain.mediation.adapters.Expirable
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import java.util.concurrent.ConcurrentHashMap

/**
 * Tracks the expiration of loaded adapters.
 *
 * ## Responsibilities
 * 1. At load time: for [Expirable] adapters, stores the [InternalLoadResult] request + [onExpired]
 *    callback in an observation map and installs an expiration listener on the adapter.
 * 2. At dispose time: removes the observation and the installed listener for the adapter instance.
 *    Late expiration callbacks after dispose are ignored.
 */
internal class AdExpirationService(
    private val callbackProvider: () -> AdExpirationTracker,
) : AdapterLifecycle {

    /**
     * The fields are mutable so that a repeat prepareWithExpiration for the same adapter updates
     * the entry in place.
     */
    private class ExpirationObservation(
        var request: InternalLoadResult,
        /** Callback invoked on expiration; cleared on release or dispose. */
        var expirationCallback: ((AdapterExpirationInfo) -> Unit)?,
    )

    /**
     * Keyed by adapter instance, using Loadable's equals and hashCode.
     */
    private val observations = ConcurrentHashMap<Loadable, ExpirationObservation>()

    // --- AdapterLifecycle ---

    override fun prepareWithExpiration(
        loadable: Loadable,
        result: InternalLoadResult,
        onExpired: (AdapterExpirationInfo) -> Unit,
    ) {
        /**
         * Adapters that are not Expirable get no entry and no listener.
         */
        val expirableAdapter = loadable as? Expirable ?: return

        /**
         * The lock makes the lookup and the insert one step for callers of this block, so two
         * concurrent calls leave a single entry.
         */
        synchronized(observations) {
            val existing = observations[loadable]
            if (existing != null) {
                existing.request = result
                existing.expirationCallback = onExpired
            } else {
                observations[loadable] = ExpirationObservation(
                    request = result,
                    expirationCallback = onExpired,
                )
            }
        }

        /**
         * The type check accepts a listener from any instance of this service, and a listener of
         * any other type is replaced.
         */
        if (CaldeDexToggles.isAdReportedExpirationEnabled &&
            expirableAdapter.expirationListener !is LoadableExpirationListener
        ) {
            expirableAdapter.expirationListener = LoadableExpirationListener(loadable)
        }
    }

    override fun prepare(loadable: Loadable) {
        CaldeDexLogger.debug(ExpirationLogTags.TAG) {
            "Dispose called for adapter=${loadable::class.simpleName ?: "UnknownAdapter"}@${loadable.hashCode()}"
        }

        // Clearing the callback first means a handleExpired that has already fetched this entry
        // skips the callback.
        observations[loadable]?.expirationCallback = null
        observations.remove(loadable)

        val expirableAdapter = loadable as? Expirable
        // Only a listener installed by this service is removed; any other listener stays on the
        // adapter.
        if (expirableAdapter?.expirationListener is LoadableExpirationListener) {
            expirableAdapter.expirationListener = null
        }
    }

    override fun release(loadable: Loadable) {
        val disposeBehaviorEnabled = CaldeDexToggles.isAdExpirationReleaseDisposeBehaviorEnabled
        CaldeDexLogger.debug(ExpirationLogTags.TAG) {
            "Release called for adapter=" +
                    "${loadable::class.simpleName ?: "UnknownAdapter"}@${loadable.hashCode()}, " +
                    "disposeBehaviorEnabled=$disposeBehaviorEnabled"
        }
        // With the toggle off, the entry stays, so a later expiry is still reported to the tracker
        // but the callback is skipped.
        if (disposeBehaviorEnabled) {
            prepare(loadable)
        } else {
            // Keep the observation but drop its callback.
            observations[loadable]?.expirationCallback = null
        }
    }

    // --- Expiration callback ---

    private inner class LoadableExpirationListener(
        private val loadable: Loadable,
    ) : AdapterExpirationListener {
        override fun onExpired(info: AdapterExpirationInfo) {
            handleExpired(loadable, info)
        }
    }

    private fun handleExpired(
        loadable: Loadable,
        info: AdapterExpirationInfo,
    ) {
        CaldeDexLogger.debug(ExpirationLogTags.TAG) {
            "Handle expired: $info"
        }

        val observation = observations[loadable]
        if (observation == null) {
            CaldeDexLogger.debug(ExpirationLogTags.TAG) {
                "Skipping callback because observation is null"
            }
            return
        }

        // This is reported before the reload check, so tracking happens even when the callback is
        // suppressed.
        callbackProvider().trackExpired(observation.request, info)

        // Only an explicit Boolean false suppresses the callback; null extras, a missing key or
        // the String "false" all give true.
        val shouldLoadNewAd = if (CaldeDexToggles.isAdExpirationReloadCheckFlagEnabled) {
            (info.extras?.get("should_load_new_ad") as? Boolean) != false
        } else {
            true
        }

        if (!shouldLoadNewAd) {
            CaldeDexLogger.debug(ExpirationLogTags.TAG) {
                "Skipping callback because should_load_new_ad is false"
            }
            return
        }

        val cb = observation.expirationCallback ?: return
        // If the callback throws, only the message is logged and the exception is not passed back
        // to the adapter.
        try {
            cb(info)
        } catch (e: Throwable) {
            CaldeDexLogger.error(ExpirationLogTags.TAG) {
                "ExpirationService callback threw: ${e.message}"
            }
        }
    }

}
