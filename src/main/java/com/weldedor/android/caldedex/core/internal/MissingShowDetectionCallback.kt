/*
 * Wraps a FullscreenEventDetector as a no-argument function that calls its
 * handleMissingShowDetection when invoked.
 */
package com.weldedor.android.caldedex.core.internal

internal class MissingShowDetectionCallback(
    private val closeDetectionHandler: FullscreenEventDetector
) : () -> Unit {
    override operator fun invoke() {
        closeDetectionHandler.handleMissingShowDetection()
    }
}
