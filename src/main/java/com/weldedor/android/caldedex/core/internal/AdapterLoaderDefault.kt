/*
 * Resolves the instance's network from the shared provider, then, on the main thread, starts that
 * network and loads its adapter under one timeout, turning each failure along the way into an
 * AdapterLoadError.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Loads one waterfall instance in its format ([adFormat]): the instance's network, made by class name, is started
 * ([initializeNetworkBlock]), then its adapter is made and loaded ([loadAdapter]), both within the instance's timeout.
 */
internal class AdapterLoaderDefault(
    val application: Application,
    val activity: WeakReference<Activity>,
    private val adFormat: AdapterLoadStrategy,
) {
    suspend fun execute(instance: WaterfallAdapterConfiguration): Either<AdapterLoadError, Pair<Loadable, AdapterLoadInfo>> {
        // A network the provider can't make fails at once, before switching thread or starting the
        // timer.
        val wrapper = when (val network = ServiceLocator.mediationProvider.value.getNetwork(instance.className)) {
            is Either.Error -> return network.error.error()
            is Either.Success -> network.value
        }
        return withContext(Dispatchers.Main) {
            // The timeout spans both the network start and the adapter load; if it runs out,
            // withTimeoutOrNull yields null and the result becomes AdapterLoadError.Timeout.
            withTimeoutOrNull(instance.timeout) {
                val started = initializeNetworkBlock(wrapper, instance, this@AdapterLoaderDefault).invoke(this)
                // A failed start ends the load here, so no adapter is asked of a network that
                // didn't start.
                if (started is Either.Error) return@withTimeoutOrNull started.error.error()
                when (val adapter = adFormat.loadAdapter(wrapper, instance, application, activity)) {
                    is Either.Error -> adapter.error.error()
                    is Either.Success -> loadAdapter(adapter.value)
                }
            } ?: AdapterLoadError.Timeout.error()
        }
    }

    fun destroy(loadable: Loadable) = destroyAdapter(loadable)
}
