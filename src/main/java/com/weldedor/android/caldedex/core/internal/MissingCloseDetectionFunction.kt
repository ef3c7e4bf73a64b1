/*
 * Wraps handleMissingCloseDetection on the detector as a no-argument function for callback use.
 */
package com.weldedor.android.caldedex.core.internal

internal class MissingCloseDetectionFunction(private val handler: FullscreenEventDetector) : () -> Unit {
    override fun invoke() {
        handler.handleMissingCloseDetection()
    }
}
