/*
 * Loads one native ad for a placement. It starts the timer, asks the AdLoader for an ad, and on
 * success wraps the returned AdDto in a NativeAd together with a presenter built by the factory. A
 * request error is passed on as an error result unchanged.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.CustomProperties
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.native_.NativeAd
import com.drabenex.caldedex.core.utils.logging.AdTypeLogger

internal class NativeAdLoader(
    val logger: AdTypeLogger,
    val adInstanceFactory: AdPresenterFactory,
    val adRequester: AdLoader
) {

    val timer = Clock()

    suspend fun loadAd(placementId: String): Either<Throwable, NativeAd?> {
        timer.start()
        // Every request here carries an empty CustomProperties.
        val adRequestDTO = AdRequestDto(placementId, customProperties = CustomProperties())

        return when (val either = adRequester.load(adRequestDTO)) {
            is Either.Error -> error(either.error)
            is Either.Success -> {
                val ad: AdDto = either.value

                // The presenter takes the request time as its loadTime and a start timestamp from
                // its clock. The timer is then restarted so later readings count from this point.
                val presenter: NativePresenter = adInstanceFactory.create(ad, null)
                    .apply {
                        loadTime = timer.elapsed()
                        startTime = clock.now()
                        timer.start()
                    }
                success(NativeAd(logger, ad, presenter = presenter))
            }
        }
    }
}
