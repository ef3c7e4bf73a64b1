package com.drabenex.caldedex.core.api

import com.weldedor.android.caldedex.core.internal.AutorefreshTimer
import com.weldedor.android.caldedex.core.internal.BannerShowState
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Makes an ad's refresh timer: it counts down only while the ad is shown. */
internal class DefaultRefreshTimerFactory {
    fun create(context: CoroutineContext, name: String, tag: Long, beingShownFlow: Flow<BannerShowState>): AutorefreshTimer =
        AutorefreshTimer(context, name, tag.toString(), beingShownFlow.map { it == BannerShowState.Shown })
}
