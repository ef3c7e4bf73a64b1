/*
 * Builds a deferred suspend block that initializes one mediation network through the loader, using
 * the configuration's class name, adapter name and params plus the holder's application and
 * activity; nothing runs until the block is invoked.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import kotlinx.coroutines.CoroutineScope

internal fun initializeNetworkBlock(
    loader: MediationNetworkWrapper,
    networkInstance: WaterfallAdapterConfiguration,
    activityHolder: AdapterLoaderDefault,
): suspend CoroutineScope.() -> Either<AdapterLoadError, Unit> =
    {
        loader.initialize(
            InitPartner(networkInstance.className, networkInstance.adapterName, networkInstance.params),
            activityHolder.application,
            activityHolder.activity,
        )
    }
