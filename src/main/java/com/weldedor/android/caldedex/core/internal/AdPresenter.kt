package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.native_.NativeAd

/** What shows a placement's ads: [shouldPresentAd] puts the refreshed ad in place of the one shown. */
internal interface AdPresenter {
    fun shouldPresentAd(ad: NativeAd)
}
