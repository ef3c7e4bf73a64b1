package com.weldedor.android.caldedex.core.internal

/** The request for the next waterfall of an ad lifecycle. */
internal class HttpNextRequest(val adLifecycle: AdLifecycle)
