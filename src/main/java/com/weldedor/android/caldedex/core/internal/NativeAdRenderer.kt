package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.ShowError
import com.drabenex.caldedex.core.domain.native_.NativeAdapter

/**
 * Renders a loaded native ad through its adapter into the app's layout; the body, renderNativeAd,
 * is in RenderNativeAdContinuation.kt. A failed render is told to [errorReporter] as the show
 * error it maps to.
 */
internal class NativeAdRenderer(val adapter: NativeAdapter, val errorReporter: ShowErrorReporter) {
    fun interface ShowErrorReporter {
        fun report(error: ShowError)
    }
}
