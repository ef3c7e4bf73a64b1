package com.weldedor.android.caldedex.core.internal

/** What a shown fullscreen ad does when [FullscreenEventTimeoutDetector] finds its show or its close missing. */
internal interface FullscreenEventDetector {
    fun handleMissingShowDetection()

    fun handleMissingCloseDetection()
}
