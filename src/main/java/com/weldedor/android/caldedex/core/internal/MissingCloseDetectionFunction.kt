package com.weldedor.android.caldedex.core.internal

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Binds handleMissingCloseDetection to one detector so the handler can be passed around as a
 * no-argument callback.
 */
class MissingCloseDetectionFunction(handler: FullscreenEventDetector) :
    FunctionReferenceImpl(0, handler, FullscreenEventDetector::class.java, "handleMissingCloseDetection", "handleMissingCloseDetection()V", 0), Function0<Unit> {
    /**
     * Calls handleMissingCloseDetection on the detector given to the constructor.
     */
    override fun invoke() {
        (this.receiver as FullscreenEventDetector).handleMissingCloseDetection()
    }
}
