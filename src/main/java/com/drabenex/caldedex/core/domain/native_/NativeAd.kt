package com.drabenex.caldedex.core.domain.native_

import com.drabenex.caldedex.core.api.entities.CustomProperties
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.utils.logging.AdTypeLogger
import com.weldedor.android.caldedex.core.internal.AdController
import com.weldedor.android.caldedex.core.internal.AdLoader
import com.weldedor.android.caldedex.core.internal.AdPresenterFactory
import com.weldedor.android.caldedex.core.internal.AdRequestDto
import com.weldedor.android.caldedex.core.internal.FailureReason

/**
 * One load of a native placement's next ad (NativeAutorefreshManager's): loaded through the
 * placement's [AdLoader] with no custom properties, ready while its network's ad is.
 */
internal class NativeAd(
    val uuid: String,
    private val adRequestId: String,
    logger: AdTypeLogger,
    repository: AdPresenterFactory,
    private val instrumentDispatcher: AdLoader,
) {
    var ad: AdController? = null
        private set

    val isReady: Boolean get() = (ad?.getLoadable() as? NativeAdapter)?.isReady == true

    suspend fun load(): Either<FailureReason, AdController> =
        instrumentDispatcher.load(AdRequestDto(adRequestId, CustomProperties())).also { if (it is Either.Success) ad = it.value }
}
