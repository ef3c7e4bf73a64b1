package com.weldedor.android.caldedex.core.fullscreen

/** Makes the wrapper of a new classic ad of a placement, whose events go to the auto-loading listener. */
internal interface FullscreenWrapperFactory<T> {
    fun create(placement: String, listener: AutoLoadingFullscreenListener): FullscreenWrapper<T>
}
