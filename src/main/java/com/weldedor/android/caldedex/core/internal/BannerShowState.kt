package com.weldedor.android.caldedex.core.internal

/** Whether a banner's view is on screen. */
enum class BannerShowState {
    Shown,
    Hidden,
}
