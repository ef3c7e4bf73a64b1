package com.weldedor.android.caldedex.core.internal

import kotlinx.coroutines.flow.Flow

/** Where an ad stands on screen: whether it is being shown. */
internal interface BannerPlacement {
    val beingShownFlow: Flow<BannerShowState>
}
