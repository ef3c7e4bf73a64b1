package com.weldedor.android.caldedex.core.internal

/**
 * Makes the presenter of a loaded ad. Only the other version of the native load (NativeAdLoader,
 * out of the build) calls its create, so it has no members here.
 */
internal interface AdPresenterFactory
