/*
 * Loads a rewarded adapter for a waterfall entry by passing the configuration's params, the
 * application and an activity reference to the network wrapper, then returns its result unchanged.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

internal class AdapterLoader : AdapterLoadStrategy {
    /**
     * Left holds an AdapterLoadError and Right the Loadable; the parameter named adapterLoader is
     * the network wrapper, and the weak reference leaves the activity collectable.
     */
    override suspend fun loadAdapter(
        adapterLoader: MediationNetworkWrapper,
        configuration: WaterfallAdapterConfiguration,
        application: Application,
        activityRef: WeakReference<Activity>
    ): Either<AdapterLoadError, Loadable> =
        adapterLoader.loadRewardedAdapter(configuration.params, application, activityRef)
}
